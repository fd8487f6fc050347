package at.ixdavan.genome.biojava.io;

/**
 * One entry of a sequence file as it stands in the file, e.g. the header and sequence lines of a
 * fasta entry, line terminators included.
 */
public class GenericEntry
{
  private String content_;
  /**
   * The reader counts this in bytes, so together with the content length it locates the entry for
   * a seek.
   */
  private long offset_;

  public GenericEntry(String content, long offset)
  {
    content_ = content;
    offset_ = offset;
  }

  /**
   * @return the verbatim text of the entry
   */
  public String getContent()
  {
    return content_;
  }

  /**
   * @return the position of the entry's first character in its file
   */
  public long getOffset()
  {
    return offset_;
  }
}
