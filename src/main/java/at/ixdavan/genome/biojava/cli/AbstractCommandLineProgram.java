package at.ixdavan.genome.biojava.cli;

import java.util.HashMap;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Abstract class to extend with a set of sub-commands which are specified using the -c parameter. The all common options must be specified in the
 * {@link #getAllCommonOptions} method and the sub commands must be set in the {@link #setSubCommands} method and set in the {@link #sub_command_map_}.
 */
public abstract class AbstractCommandLineProgram implements CommandLineProgramInterface 
{
  /**
   * A map containing all available sub-commands with names as key and the {@link CommandInterface} of the commands as value
   */
  protected HashMap<String, CommandInterface> sub_command_map_ = new HashMap<String, CommandInterface>();
      
  /**
   * Method to get the common options of this cli tool that are used by all commands
   * 
   * @return the {@link Options} instance of all common command line tool parameters
   */
  @Override
  public abstract Options getAllCommonOptions();
  
  /**
   * Method to get the name of this cli tool
   * 
   * @return the name of this cli tool
   */
  @Override
  public abstract String getProgramName();

  /**
   * Method to get the header of the help message which is displayed when the -h of the question command parameter is set
   * 
   * @return the header of the help message
   */
  @Override
  public abstract String getUsageMessage();
  
  /**
   * Method to combine the commonly used options and the command specific options (will not work if the same options keys are used in commands with different meanings)
   * 
   * @return the combined options
   * @throws CommandIntegrityException if the struct of the command parameters is somehow modified.
   */
  @Override
  public Options reassembleAllOptions() throws CommandIntegrityException
  {
    // The first parse uses this merged set, so it accepts any command's options and -c can be read
    // before the command is known.
    Options all_cmd_options = getAllCommonOptions();
      
    for(CommandInterface cmd : sub_command_map_.values())
    {
      Options cmd_options = cmd.getCommandSpecificOptions();
      
      for(Object obj : cmd_options.getOptions()) 
      {
        Option cmd_option = (Option)obj;
        // Options that one command requires would otherwise make the first parse fail for every
        // other command; required options are enforced in the second parse in executeCommand.
        cmd_option.setRequired(false);
        all_cmd_options.addOption(cmd_option);
      }
    }
    
    return all_cmd_options;
  }
   
  /**
   * Method to add the sub-commands to {@link #sub_command_map_}
   */
  public abstract void setSubCommands();
  
  /**
   * Constructor
   */
  public AbstractCommandLineProgram()
  {
    // setSubCommands runs before the subclass's field initializers, so implementations must not
    // rely on the subclass's own instance fields.
    setSubCommands();
  }
  
  /**
   * Method to get the current sub-command out of a parsed {@link CommandLine}
   * 
   * @param command the parsed {@link CommandLine}
   * @return the current sub-command
   */
  public CommandInterface getCurrentSubCommand(CommandLine command)
  {
    // Returns null when -c is missing or names no registered command.
    return sub_command_map_.get( (command.getOptionValue("c")) );
  }
  
  /**
   * Method to execute the current sub-command
   * 
   * @param command the parsed {@link CommandLine}
   * @param args the original command line parameters
   */
  @Override
  public void executeCommand(final CommandLine command, final String[] args)
  {
    CommandInterface sub_command_interface = getCurrentSubCommand(command);

    if (sub_command_interface != null)
    {
      Options parameters = getAllCommonOptions();
      Options additional_parameters = null;
      
      try
      {
        additional_parameters = sub_command_interface.getCommandSpecificOptions();
      }
      catch (final CommandIntegrityException e)
      {
        printUsage(parameters, getProgramName() + " -c " + command.getOptionValue("c") + " ... " + sub_command_interface.toString() + " \nError: " + e.toString());
        return;
      }
      
      for (Object parameter : additional_parameters.getOptions())
      {
        parameters.addOption((Option) parameter);
      }

      // The second parse sees only the common options and this command's own options, so required
      // flags apply and options of other commands are rejected.
      CommandLineParser sub_command_parser = new BasicParser();
      CommandLine sub_command;
        
      try
      {
        sub_command = sub_command_parser.parse(parameters, args);
      }
      catch (final ParseException pe)
      {
        printUsage(parameters, getProgramName() + " -c " + command.getOptionValue("c") + " ... " + sub_command_interface.toString() + " \nError: " + pe.toString());
        return;
      }

      if (sub_command.hasOption("h"))
      {
        printUsage(parameters, getProgramName() + " -c " + sub_command.getOptionValue("c") + " ... help for " + sub_command_interface.toString());
        return;
      }

      String error_message = sub_command_interface.checkParameters(sub_command);

      if (error_message == null)
      {
        // With -o the result goes to the file, so the status is printed as one line and finished
        // by " completed!" below.
        if (sub_command.hasOption("o"))
        {
          System.out.print("Command: [" + sub_command_interface + "] :");
        }
        else
        {
          System.out.println("Command: [" + sub_command_interface + "] : started");
        }
        
        error_message = sub_command_interface.executeCommand(sub_command, parameters);

        if (error_message == null)
        {
          if (sub_command.hasOption("o"))
          {
            System.out.println(" completed!");
          }
          else
          {
            System.out.println("Command: [" + sub_command_interface + "] : completed!");
          }
          
          return;
        }
      }

      // Reached when either checkParameters or executeCommand returned a message; both are
      // reported with the same usage output.
      printUsage(parameters, getProgramName() + " -c " + command.getOptionValue("c") + " ... " + sub_command_interface.toString() + " \nError: " + error_message);
    }
    else
    {
      try
      {
        // An unknown command shows the merged options of all commands as help.
        printUsage(reassembleAllOptions(), "Unknown command");
      }
      catch (final CommandIntegrityException e)
      {
        e.printStackTrace();
      }
    }
  }  
  
  /**
   * Method to print the usage message of this cli tool
   * 
   * @param options the specific are available parameters
   * @param exception_cause display this message for the error reason
   */
  @Override
  public void printUsage(Options options, String exception_cause)
  {
    HelpFormatter formatter = new HelpFormatter();
    formatter.printHelp(getUsageMessage() + "\n\nERROR: " + exception_cause + "\n\n", options);
  }
    
  /**
   * Method to parse the command line arguments and execute the selected sub-command
   * 
   * @param args the original command line parameters
   */
  public void run_main(String[] args)
  {
    CommandLineParser parser = new BasicParser();
    CommandLine command = null;
    
    try
    {
      command = parser.parse(reassembleAllOptions(), args);
    }
    catch (final ParseException pe)
    {
       // A failed first parse shows only the common options, since no command is known yet.
       printUsage(getAllCommonOptions(), pe.toString());
       return;
    }
    catch (final CommandIntegrityException cie)
    {
      printUsage(getAllCommonOptions(), cie.toString());
      return;
    }
    
    executeCommand(command, args);
  }
}
