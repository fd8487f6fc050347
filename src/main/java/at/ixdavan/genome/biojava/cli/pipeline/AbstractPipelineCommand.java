package at.ixdavan.genome.biojava.cli.pipeline;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

import at.ixdavan.genome.biojava.cli.AbstractCommand;
import at.ixdavan.genome.biojava.cli.CommandIntegrityException;
import at.ixdavan.genome.biojava.cli.report.CommandReport;

/**
 * A command that can run on its own or as a step of a pipeline: it is initialised, executed and
 * cleaned up, and records its course in a {@link CommandReport}.
 */
public abstract class AbstractPipelineCommand extends AbstractCommand
{
  /**
   * The report of this command, never null
   */
  protected CommandReport report_ = new CommandReport();

  private final boolean outputdirectory_required_;
  private CommandLine command_ = null;
  private boolean initialized_ = false;

  /**
   * Constructor; the option outputdirectory is required
   */
  public AbstractPipelineCommand()
  {
    this(true);
  }

  /**
   * @param outputdirectory_required whether the option outputdirectory must be given
   */
  public AbstractPipelineCommand(boolean outputdirectory_required)
  {
    outputdirectory_required_ = outputdirectory_required;
  }

  public abstract String getCommandName();

  /**
   * @return the options of this command (null if none); the base options are added to them
   */
  protected abstract Options getCommandSpecificOptionsImplementation();

  /**
   * @return null, or an error message
   */
  protected abstract String initializeCommandImplementation(CommandLine command, Options parameters);

  /**
   * @return null, or an error message
   */
  protected abstract String executeCommandImplementation(CommandLine command, Options parameters);

  /**
   * Returns fresh copies of the command's own options plus the base options outputdirectory,
   * clusterpropsfile, autocleanup-disabled and quiet (unless the command declares them itself).
   */
  @Override
  public Options getCommandSpecificOptions() throws CommandIntegrityException
  {
    Options options = new Options();
    Options implementation = getCommandSpecificOptionsImplementation();

    if(implementation != null)
    {
      for(Object option : implementation.getOptions())
      {
        // Fresh copies keep values parsed into one returned Options set from showing up in
        // another.
        options.addOption((Option)((Option)option).clone());
      }
    }

    Option outputdirectory = new Option(null, "outputdirectory", true, "directory for the output files");
    outputdirectory.setRequired(outputdirectory_required_);
    Option[] base = { outputdirectory,
        new Option(null, "clusterpropsfile", true, "properties file of the cluster service client"),
        new Option(null, "autocleanup-disabled", false, "keep temporary data (e.g. cluster jobs) after the command"),
        new Option(null, "quiet", false, "print no progress messages") };

    for(Option option : base)
    {
      // An option the command declares itself under the same long name wins over the base option.
      if(!options.hasOption(option.getLongOpt()))
      {
        options.addOption(option);
      }
    }

    return options;
  }

  /**
   * Initialises the command: checks the output directory and the parameters and starts the report.
   *
   * @return null, or an error message
   */
  public String initCommand(CommandLine command, Options parameters)
  {
    // Reset first, so a failed init leaves the command uninitialised and executeCommand will try
    // again.
    initialized_ = false;
    command_ = command;

    String err = null;

    if(command == null)
    {
      err = "command line could not be parsed";
    }
    else
    {
      List<String> arguments = new ArrayList<String>();
      for(Option option : command.getOptions())
      {
        // Options are recorded for the report as "--long value..." or "-short" when there is no
        // long name.
        String argument = option.getLongOpt() != null ? "--" + option.getLongOpt() : "-" + option.getOpt();
        if(option.getValues() != null)
        {
          for(String value : option.getValues()) argument += " " + value;
        }
        arguments.add(argument);
      }

      report_.setCommandName(getCommandName(), false);
      report_.setCommandDescription(toString(), false);
      report_.setKey(getCommandName());
      report_.setArguments(arguments, false);
      report_.setErrorMessage(null, false);
      report_.setStarted(System.currentTimeMillis());

      String outputdirectory = getOutputDirectory();
      if(outputdirectory == null)
      {
        if(outputdirectory_required_) err = "option outputdirectory is required";
      }
      else
      {
        File directory = new File(outputdirectory);
        // The result of mkdirs is not used; the checks below decide whether the directory is
        // usable.
        if(!directory.exists()) directory.mkdirs();
        if(!directory.isDirectory() || !directory.canWrite())
        {
          err = "output directory " + directory.getAbsolutePath() + " is not a writable directory";
        }
      }

      // Checks run in order: output directory, parameters, then the command's own initialisation,
      // each only if the previous one passed.
      if(err == null) err = checkParameters(command);
      if(err == null) err = initializeCommandImplementation(command, parameters);
    }

    if(err != null)
    {
      report_.setErrorMessage(err);
      return err;
    }

    initialized_ = true;
    return null;
  }

  /**
   * Initialises the command if that has not been done, executes it and cleans it up unless
   * autocleanup-disabled is given.
   */
  @Override
  public String executeCommand(final CommandLine command, final Options parameters)
  {
    String err = null;

    // A command already initialised, e.g. by a pipeline, is not initialised again.
    if(!initialized_)
    {
      err = initCommand(command, parameters);
    }
    else
    {
      // Updated so getOutputDirectory and isQuiet read this command line.
      command_ = command;
    }

    if(err == null)
    {
      err = executeCommandImplementation(command, parameters);

      // On error, cleanup is skipped and temporary data such as cluster jobs is kept.
      if(err != null)
      {
        report_.setErrorMessage(err);
      }
      else if(isAutoCleanupEnabled(command, parameters))
      {
        err = cleanupCommand(command, parameters);
      }
    }

    // Runs on every path, so the next executeCommand initialises again.
    report_.setFinished();
    initialized_ = false;
    return err;
  }

  /**
   * Removes temporary data of this command.
   *
   * @return null, or an error message
   */
  public String cleanupCommand(CommandLine command, Options parameters)
  {
    return null;
  }

  public boolean isAutoCleanupEnabled(CommandLine command, Options parameters)
  {
    // Without a command line, cleanup is enabled.
    return command == null || !command.hasOption("autocleanup-disabled");
  }

  public CommandReport getReport()
  {
    return report_;
  }

  /**
   * @return the option outputdirectory of the current command line, or null
   */
  public String getOutputDirectory()
  {
    // Null before initCommand has run.
    return command_ == null ? null : command_.getOptionValue("outputdirectory");
  }

  protected boolean isQuiet()
  {
    return command_ != null && command_.hasOption("quiet");
  }

  /**
   * Prints the message (without adding a newline) unless quiet is set.
   */
  protected void printMessage(String message)
  {
    if(!isQuiet()) System.out.print(message);
  }

  @Override
  public String toString()
  {
    return getCommandName();
  }
}
