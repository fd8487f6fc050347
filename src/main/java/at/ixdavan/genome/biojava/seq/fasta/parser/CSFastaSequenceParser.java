package at.ixdavan.genome.biojava.seq.fasta.parser;

import at.ixdavan.genome.biojava.seq.fasta.GenericFastaParser;

/**
 * Parser of SOLiD colour space entries (csfasta, e.g. "&gt;1_23_456_F3" with "T0123..") and of
 * their quality entries ("20 18 -1 .."). The accession is the read name without its tag suffix
 * (_F3, _R3, _F5-P2, ..), so the mates of a pair get the same key as their SAM read name.
 */
public class CSFastaSequenceParser extends GenericFastaParser
{
  public CSFastaSequenceParser()
  {
    // The lazy group stops before the tag, e.g. ">1_23_456_F5-P2" gives "1_23_456".
    super(">(.*)", ">\\s*(\\S+?)(?:_[FR]\\d[-\\w]*)?(?:\\s|$)");
  }
}
