/*
 * Checked exception that getCommandSpecificOptions and reassembleAllOptions may throw;
 * executeCommand and run_main catch it and print its toString() as the usage error.
 */
package at.ixdavan.genome.biojava.cli;

public class CommandIntegrityException extends Exception 
{

  private static final long serialVersionUID = 2447810550461073048L;
  
  public CommandIntegrityException()
  {
    super();
  }
  
  public CommandIntegrityException(String message)
  {
    super(message); 
  }

  public CommandIntegrityException(Throwable cause) 
  {
    super(cause);
  }
  
  public CommandIntegrityException(String message, Throwable cause) 
  {
    super(message, cause);
  }
}
