/*
 * Checks that CSFastaSequenceParser takes a header with no tags, such as ">1_2_3", whole as the
 * accession, without the '>'.
 */
package at.ixdavan.genome.biojava.seq.fasta.parser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CSFastaSequenceParserTest
{
  @Test
  public void untaggedHeaderIsTheAccession() throws Exception
  {
    assertEquals("1_2_3", new CSFastaSequenceParser().parseEntry(">1_2_3\nT01\n", false).getAccession());
  }
}
