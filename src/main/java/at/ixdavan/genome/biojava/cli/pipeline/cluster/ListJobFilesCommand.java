package at.ixdavan.genome.biojava.cli.pipeline.cluster;

import at.ixdavan.genome.biojava.cli.AbstractCommand;
import at.ixdavan.genome.biojava.cli.CommandIntegrityException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class ListJobFilesCommand extends AbstractCommand {

  public ListJobFilesCommand() {
  }

  public String executeCommand(CommandLine command, Options options) {
    return null;
  }

  public String toString() {
    return "Lists all files from a cluster job";
  }

  /**
   * Both checks run on options "s" and "t", while this command only declares "j"; the first
   * non-null error message is returned, otherwise null.
   */
  public String checkParameters(CommandLine command) {
	  String err = checkFileValidityOfFileParameter(command, "s");
	  if (err != null)
	      return err;
	  err = checkFileValidityOfFileParameter(command, "t");
	  if (err != null)
		  return err;
	  return err;
  }

  public Options getCommandSpecificOptions()throws CommandIntegrityException{
    Options list_options = new Options();

    // The option is required, so parsing fails without a job id.
    Option option = new Option("j", "jobid", true, "path to the sequence inputfile");
    option.setRequired(true);
    list_options.addOption(option);

    return list_options;
  }

}
