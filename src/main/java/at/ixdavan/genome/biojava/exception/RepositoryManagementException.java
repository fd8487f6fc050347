package at.ixdavan.genome.biojava.exception;

/**
 * Thrown when a database repository can't be read or changed.
 */
public class RepositoryManagementException extends Exception
{
  private static final long serialVersionUID = 1L;

  /**
   * Holds only a message; callers put the cause's text into it.
   */
  public RepositoryManagementException(String message)
  {
    super(message);
  }
}
