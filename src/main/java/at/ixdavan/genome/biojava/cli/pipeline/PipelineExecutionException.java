package at.ixdavan.genome.biojava.cli.pipeline;

/**
 * Thrown when a pipeline or one of its steps cannot be executed.
 */
public class PipelineExecutionException extends Exception
{
  private static final long serialVersionUID = 1L;

  /**
   * Keeps the underlying failure as the cause, so its stack trace is still reported.
   */
  public PipelineExecutionException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
