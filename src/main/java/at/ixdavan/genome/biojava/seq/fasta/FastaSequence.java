package at.ixdavan.genome.biojava.seq.fasta;

/**
 * A sequence entry: its header (without the leading '>'), its accession and its sequence, whose
 * lines are joined without line breaks.
 */
public class FastaSequence
{
  protected String header_;
  /**
   * Null if the entry was parsed without its sequence.
   */
  protected String sequence_;
  protected String accession_;

  public FastaSequence(String header, String sequence, String accession)
  {
    header_ = header;
    sequence_ = sequence;
    accession_ = accession;
  }

  public String getHeader()
  {
    return header_;
  }

  public String getSequence()
  {
    return sequence_;
  }

  /**
   * Only the sequence has a setter; header and accession stay as constructed.
   */
  public void setSequence(String sequence)
  {
    sequence_ = sequence;
  }

  public String getAccession()
  {
    return accession_;
  }
}
