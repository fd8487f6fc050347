package at.ixdavan.genome.biojava.seq.fasta.parser;

import at.ixdavan.genome.biojava.seq.fasta.GenericFastaParser;

/**
 * Parser of Roche 454 sequence and quality entries with headers like
 * "&gt;ID length=.. xy=.. region=.. run=..": the accession is the ID, the header the whole line
 * after '&gt;'.
 */
public class Roche454SequenceParser extends GenericFastaParser
{
  public Roche454SequenceParser()
  {
    // \S* may match nothing, so a bare ">" gives an empty accession, not an error.
    super(">(.*)", ">\\s*(\\S*)");
  }
}
