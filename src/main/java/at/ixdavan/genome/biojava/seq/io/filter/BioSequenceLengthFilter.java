package at.ixdavan.genome.biojava.seq.io.filter;

import at.ixdavan.genome.biojava.seq.fasta.FastaSequence;
import at.ixdavan.genome.biojava.seq.io.BioSequenceOutputStream;

/**
 * Accepts the sequences of at least (MINIMUM) or at most (MAXIMUM) the given length; the others
 * are traced.
 *
 * @param <T> the sequence type
 */
public class BioSequenceLengthFilter<T extends FastaSequence> extends BioSequenceAbstractFilter<T>
{
  /**
   * What the length of the filter is.
   */
  public enum LENGTH_IS
  {
    MINIMUM, MAXIMUM
  }

  private int length_;
  private LENGTH_IS mode_;

  /**
   * With no trace output, rejected sequences are dropped without being written anywhere.
   */
  public BioSequenceLengthFilter(int length, LENGTH_IS mode)
  {
    length_ = length;
    mode_ = mode;
  }

  public BioSequenceLengthFilter(BioSequenceOutputStream<T> trace_output, boolean trace, int length, LENGTH_IS mode)
  {
    super(trace_output, trace);
    length_ = length;
    mode_ = mode;
  }

  @Override
  public boolean accept(T sequence)
  {
    int length = sequence.getSequence().length();

    // Both bounds are inclusive. With length 5, MINIMUM accepts 5 and up and MAXIMUM accepts 5 and
    // below. Any mode other than MINIMUM acts as MAXIMUM.
    if (mode_ == LENGTH_IS.MINIMUM ? length >= length_ : length <= length_)
      return true;

    traceFilteredSequence(sequence);
    return false;
  }
}
