package at.ixdavan.genome.biojava.seq.fastq.converter;

import at.ixdavan.genome.biojava.seq.fastq.FastqSequence;
import at.ixdavan.genome.biojava.seq.io.manipulator.BioSequenceManipulatorInterface;

/**
 * Converts Illumina 1.3+ qualities (Phred+64) to Sanger qualities (Phred+33); header and sequence
 * stay as they are.
 */
public class Illumina2SangerConverter implements BioSequenceManipulatorInterface<FastqSequence>
{
  public FastqSequence manipulate(FastqSequence sequence)
  {
    char[] quality = sequence.getQuality().toCharArray();

    // E.g. 'h' (104) - 64 = 40, + 33 = 73, which is 'I'.
    for (int i = 0; i < quality.length; i++)
      quality[i] = (char) (toPhred(quality[i] - FastqSequence.Encoding.ILLUMINA.getOffset()) + FastqSequence.Encoding.SANGER.getOffset());

    // A new object; the input keeps its Illumina qualities.
    return new FastqSequence(sequence.getHeader(), sequence.getSequence(), sequence.getAccession(), new String(quality), FastqSequence.Encoding.SANGER);
  }

  /**
   * @return the Phred value of a quality value of the source encoding
   */
  protected int toPhred(int quality)
  {
    // Phred+64 already holds Phred values, so only the offset changes.
    return quality;
  }

  /**
   * Nothing to release.
   */
  public void close()
  {
  }
}
