package at.ixdavan.genome.biojava.exception;

/**
 * Thrown when a database processor can't be created from its definition.
 */
public class ProcessorCreationException extends Exception
{
  private static final long serialVersionUID = 1L;

  /**
   * Holds only a message; no cause object is attached.
   */
  public ProcessorCreationException(String message)
  {
    super(message);
  }
}
