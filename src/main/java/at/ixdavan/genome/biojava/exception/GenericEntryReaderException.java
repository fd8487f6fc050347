package at.ixdavan.genome.biojava.exception;

/**
 * Thrown when an entry of a sequence file can't be read or parsed.
 */
public class GenericEntryReaderException extends Exception
{
  private static final long serialVersionUID = 1L;

  /**
   * Holds only a message; no cause object is attached.
   */
  public GenericEntryReaderException(String message)
  {
    super(message);
  }
}
