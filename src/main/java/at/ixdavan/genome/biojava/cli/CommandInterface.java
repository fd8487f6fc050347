package at.ixdavan.genome.biojava.cli;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * interface class encapsulating a sub-commands of a cli tool
 *
 */
public interface CommandInterface 
{
  /**
   * Method to validate if the parsed command was specified correctly, if this is not the case an error message is returned and then the header of the help message and a list of all available commands and their parameters is displayed
   * @param command the {@link CommandLine} object containing the parsed command line
   * @return String variable containing null if this command was specified correctly, otherwise a descriptive error message is returned
   */
  public String checkParameters(final CommandLine command); 
  
  /**
   * Method to get the command specific {@link Options} of this command. Certain commands must specify these parameters (use -h prior to running a command to get list of the available commands of a cli tool).
   * @return the {@link Options} object containing the parameters
   * @throws CommandIntegrityException if the struct of the command parameters is somehow modified.
   */
  public Options getCommandSpecificOptions() throws CommandIntegrityException;
  
  /**
   * Method to implement the functionality of the executed command
   * @param command the {@link CommandLine} object containing the parsed command line
   * @param options the options which are parsed
   * @return String variable containing null if this command was executed completely without errors, otherwise a descriptive error message is returned
   */
  public String executeCommand(final CommandLine command, final Options options);
  
  /**
   * Method to get the name of this sub-command
   * 
   * @return the name of this sub-command
   */
  public String toString();
}
