package at.ixdavan.genome.biojava.seq.fastq;

import at.ixdavan.genome.biojava.seq.fasta.FastaSequence;

/**
 * A fastq entry: a sequence with one quality character per residue. The quality value of a
 * character is its code minus the offset of the entry's encoding.
 */
public class FastqSequence extends FastaSequence
{
  /**
   * Quality encodings: Sanger (Phred+33), Solexa (Solexa odds scale +64) and Illumina 1.3+ (Phred+64)
   */
  public enum Encoding
  {
    /**
     * SOLEXA and ILLUMINA share offset 64, so compare the constants, not offsets, to tell them
     * apart.
     */
    SANGER(33), SOLEXA(64), ILLUMINA(64);

    private final int offset_;

    private Encoding(int offset)
    {
      offset_ = offset;
    }

    public int getOffset()
    {
      return offset_;
    }
  }

  /**
   * Null together with the sequence when the entry was parsed without sequence.
   */
  protected String quality_;
  protected Encoding encoding_;

  public FastqSequence(String header, String sequence, String accession, String quality, Encoding encoding)
  {
    super(header, sequence, accession);
    quality_ = quality;
    encoding_ = encoding;
  }

  public String getQuality()
  {
    return quality_;
  }

  public Encoding getEncoding()
  {
    return encoding_;
  }
}
