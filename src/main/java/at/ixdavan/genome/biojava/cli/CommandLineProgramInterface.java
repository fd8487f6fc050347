package at.ixdavan.genome.biojava.cli;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * Interface of a cli tool with a set of sub-commands which are specified using the -c parameter. The all common options are specified in the
 * {@link #getAllCommonOptions} method and the sub commands are set in the {@link #setSubCommands} method.
 */
public interface CommandLineProgramInterface 
{     
  /**
   * Method to get the name of this cli tool
   * 
   * @return the name of this cli tool
   */
  public String getProgramName();

  /**
   * Method to get the common options of this cli tool that are used by all commands
   * 
   * @return the {@link Options} instance of all common command line tool parameters
   */
  public Options getAllCommonOptions();
  
  /**
   * Method to get the header of the help message which is displayed when the -h of the question command parameter is set
   * 
   * @return the header of the help message
   */
  public String getUsageMessage();
  
  /**
   * Method to add the sub-commands of this cli tool
   */
  public void setSubCommands();

  /**
   * Method to combine the commonly used options and the command specific options (will not work if the same options keys are used in commands with different meaning)
   * 
   * @return the combined options
   * @throws CommandIntegrityException if the struct of the command parameters is somehow modified.
   */
  public Options reassembleAllOptions() throws CommandIntegrityException;
  
  /**
   * Method to execute the current sub-command
   * 
   * @param command the parsed {@link CommandLine}
   * @param args the original command line parameters
   */
  public void executeCommand(final CommandLine command, final String[] args);
  
  /**
   * Method to print the usage message of this cli tool
   * 
   * @param options the specific are available parameters
   * @param exception_cause display this message for the error reason
   */
  public void printUsage(Options options, String exception_cause);
}
