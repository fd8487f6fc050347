/* Stand-in for the exception of the same name in the maker's cluster client library. */
package at.ixdavan.genome.clusterclient.exception;

/**
 * Thrown when the cluster service cannot be reached or fails.
 */
public class ClusterServiceException extends Exception
{
  private static final long serialVersionUID = 1L;

  public ClusterServiceException(String message)
  {
    super(message);
  }

  public ClusterServiceException(String message, Throwable cause)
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
