package at.ixdavan.genome.biojava.seq.fasta;

/**
 * Layout of fasta files: an entry starts at a line beginning with '>' and runs to the next one.
 */
public class FastaFormatDefinition
{
  /**
   * @return true if the line starts a new entry
   */
  public boolean isEntryStart(String line)
  {
    // Only a '>' in the first column starts an entry; indented headers do not.
    return line.startsWith(">");
  }
}
