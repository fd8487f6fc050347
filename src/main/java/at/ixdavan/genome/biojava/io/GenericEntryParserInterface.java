package at.ixdavan.genome.biojava.io;

import at.ixdavan.genome.biojava.exception.GenericEntryReaderException;

/**
 * Parses the text of one {@link GenericEntry} into a sequence object.
 *
 * @param <T> the type of the parsed entries
 */
public interface GenericEntryParserInterface<T>
{
  /**
   * @param content the verbatim text of the entry
   * @param parse_sequence if false only the header is parsed and the sequence stays null
   * @return the parsed entry
   * @throws GenericEntryReaderException if the text is not a valid entry of this format
   */
  public T parseEntry(String content, boolean parse_sequence) throws GenericEntryReaderException;
}
