package at.ixdavan.genome.biojava.seq.io.filter;

import at.ixdavan.genome.biojava.seq.fasta.FastaSequence;

/**
 * Accepts the sequences with at most the given number of N's (either case); a limit between 0 and
 * 1 is a fraction of the sequence length.
 *
 * @param <T> the sequence type
 */
public class BioSequenceNFilter<T extends FastaSequence> extends BioSequenceAbstractFilter<T>
{
  private double max_n_;

  public BioSequenceNFilter(double max_n)
  {
    max_n_ = max_n;
  }

  @Override
  public boolean accept(T sequence)
  {
    int length = sequence.getSequence().length();

    // A limit strictly between 0 and 1 is scaled by length, so 0.1 on 50 residues allows 5 N's. A
    // limit of 0, 1 or more is an absolute count. Rejections here are not traced.
    return count(sequence) <= (max_n_ > 0 && max_n_ < 1 ? max_n_ * length : max_n_);
  }

  /**
   * @return the number of positions of the sequence the limit applies to, here its N's
   */
  protected int count(T sequence)
  {
    String residues = sequence.getSequence();
    int n = 0;

    for (int i = 0; i < residues.length(); i++)
    {
      if (residues.charAt(i) == 'N' || residues.charAt(i) == 'n')
        n++;
    }

    return n;
  }
}
