package at.ixdavan.genome.biojava.seq.fasta.parser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CSFastaSequenceParserTest
{
  @Test
  public void accessionDropsTheTagSoBothMatesShareTheirKey() throws Exception
  {
    CSFastaSequenceParser parser = new CSFastaSequenceParser();
    for (String header : new String[] { ">1_2_3_F3", ">1_2_3_R3", ">1_2_3_F5-P2 x", ">1_2_3" })
      assertEquals(header, "1_2_3", parser.parseEntry(header + "\nT01\n", false).getAccession());
  }
}
