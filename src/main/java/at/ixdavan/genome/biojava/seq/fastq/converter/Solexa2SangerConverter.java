package at.ixdavan.genome.biojava.seq.fastq.converter;

/**
 * Converts Solexa qualities (Solexa odds scale +64) to Sanger qualities (Phred+33).
 */
public class Solexa2SangerConverter extends Illumina2SangerConverter
{
  /**
   * Phred = 10 log10(10^(Solexa/10) + 1), rounded; e.g. Solexa -5 gives 1, 0 gives 3, 10 gives 10.
   */
  @Override
  protected int toPhred(int quality)
  {
    // Dividing by 10.0 keeps fractions; integer division would give -5 the same result as 0.
    return (int) Math.round(10 * Math.log10(Math.pow(10, quality / 10.0) + 1));
  }
}
