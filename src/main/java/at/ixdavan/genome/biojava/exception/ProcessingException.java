package at.ixdavan.genome.biojava.exception;

/**
 * Thrown when a database processor fails.
 */
public class ProcessingException extends Exception
{
  private static final long serialVersionUID = 1L;

  /**
   * Holds only a message; callers put any cause into the text.
   */
  public ProcessingException(String message)
  {
    super(message);
  }
}
