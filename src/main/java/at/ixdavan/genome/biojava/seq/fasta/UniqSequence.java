package at.ixdavan.genome.biojava.seq.fasta;

import java.util.ArrayList;
import java.util.List;

/**
 * Representative of a set of entries with the same sequence; its header lists the accessions of
 * the other entries, e.g. "ID1 length=5 duplicates=ID4,ID7".
 */
public class UniqSequence extends FastaSequence
{
  /**
   * Accessions in the order added; repeats are kept.
   */
  private List<String> duplicates_ = new ArrayList<String>();

  public UniqSequence(String header, String sequence, String accession)
  {
    super(header, sequence, accession);
  }

  public void addDuplicateAccession(String accession)
  {
    duplicates_.add(accession);
  }

  /**
   * @return the header, followed by " duplicates=" and the duplicate accessions if there are any
   */
  @Override
  public String getHeader()
  {
    if (duplicates_.isEmpty())
      return header_;

    // header_ itself is never changed, so each call builds the text anew from the current list.
    StringBuilder header = new StringBuilder(header_).append(" duplicates=");
    for (int i = 0; i < duplicates_.size(); i++)
      header.append(i > 0 ? "," : "").append(duplicates_.get(i));

    return header.toString();
  }
}
