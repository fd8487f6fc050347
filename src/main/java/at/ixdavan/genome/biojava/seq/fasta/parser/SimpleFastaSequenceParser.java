package at.ixdavan.genome.biojava.seq.fasta.parser;

import at.ixdavan.genome.biojava.seq.fasta.GenericFastaParser;

/**
 * Parser of plain fasta entries: the header is the line after '>', the accession its first
 * whitespace delimited token.
 */
public class SimpleFastaSequenceParser extends GenericFastaParser
{
  public SimpleFastaSequenceParser()
  {
    // Whitespace after '>' is skipped: "> ID x" gives accession "ID".
    super(">(.*)", ">\\s*(\\S*)");
  }
}
