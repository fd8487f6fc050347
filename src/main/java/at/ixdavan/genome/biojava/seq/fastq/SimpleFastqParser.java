package at.ixdavan.genome.biojava.seq.fastq;

/**
 * Parser of fastq entries with Sanger (Phred+33) qualities.
 */
public class SimpleFastqParser extends GenericFastqParser
{
  public SimpleFastqParser()
  {
    // Qualities are taken as Phred+33.
    super(FastqSequence.Encoding.SANGER);
  }
}
