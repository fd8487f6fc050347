package at.ixdavan.genome.biojava.seq.fastq.manipulator;

import at.ixdavan.genome.biojava.seq.fastq.FastqSequence;
import at.ixdavan.genome.biojava.seq.io.BioSequenceOutputStream;

import java.io.OutputStream;

/**
 * Cuts each sequence and its qualities to at most the given length; trace and log as in
 * {@link FastqTrimmer}.
 */
public class FastqLengthTrimmer extends FastqTrimmer
{
  private int length_;

  public FastqLengthTrimmer(int length, BioSequenceOutputStream<FastqSequence> trace, OutputStream log)
  {
    // Trim character and quality are never used, since trimmedLength is overridden.
    super(' ', 0, trace, log);
    length_ = length;
  }

  @Override
  protected int trimmedLength(FastqSequence sequence)
  {
    // length must not be negative, or substring in manipulate() throws.
    return Math.min(length_, sequence.getSequence().length());
  }
}
