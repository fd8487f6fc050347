package at.ixdavan.genome.biojava.exception;

/**
 * Thrown when a file can't be parsed or indexed.
 */
public class ParsingException extends Exception
{
  private static final long serialVersionUID = 1L;

  /**
   * Holds only a message; callers put any cause into the text.
   */
  public ParsingException(String message)
  {
    super(message);
  }
}
