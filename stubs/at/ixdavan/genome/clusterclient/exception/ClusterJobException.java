/* Stand-in for the exception of the same name in the maker's cluster client library. */
package at.ixdavan.genome.clusterclient.exception;

/**
 * Thrown when a cluster job or its parameters are not valid.
 */
public class ClusterJobException extends Exception
{
  private static final long serialVersionUID = 1L;

  public ClusterJobException(String message)
  {
    super(message);
  }

  public ClusterJobException(String message, Throwable cause)
  {
    super(message, cause);
  }

  /**
   * @return the message, followed by the message of the cause if there is one
   */
  public String getExceptionMessage()
  {
    return getCause() == null ? getMessage() : getMessage() + ": " + getCause().getMessage();
  }
}
