/*
 * Fetches the list of files belonging to one cluster job and writes them out. The job id comes
 * from the required "j" option. executeCommand builds a ClusterJob carrying only that id and gets
 * its files through ClusterClientHelper, using a cluster client obtained for this call. It joins
 * the names one per line and passes the text to printStringBuilderToOutputFile. Service and job
 * failures are returned as their message string instead of being thrown.
 */
package at.ixdavan.genome.biojava.cli.pipeline.cluster;

import at.ixdavan.genome.biojava.cli.AbstractCommand;
import at.ixdavan.genome.biojava.cli.CommandIntegrityException;
import at.ixdavan.genome.biojava.util.ClusterClientHelper;
import at.ixdavan.genome.clusterclient.ClusterJob;
import at.ixdavan.genome.clusterclient.exception.ClusterJobException;
import at.ixdavan.genome.clusterclient.exception.ClusterServiceException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class ListJobFilesCommand extends AbstractCommand {

  public ListJobFilesCommand() {
  }

  public String executeCommand(CommandLine command, Options options) {
    ClusterJob job = new ClusterJob();
    job.setJobId(command.getOptionValue("j"));
    try {
      StringBuilder files = new StringBuilder();
      // Each name is followed by a newline, so two files "a" and "b" give "a\nb\n", and an empty
      // list leaves the builder empty.
      for (String file : ClusterClientHelper.getJobFiles(ClusterClientHelper.getClusterClient(), job))
        files.append(file).append("\n");
      return printStringBuilderToOutputFile(command, files);
    } catch (ClusterServiceException e) {
      // The returned error message takes the place of the normal command output, so callers
      // receive either the file listing result or the message.
      return e.getExceptionMessage();
    } catch (ClusterJobException e) {
      return e.getExceptionMessage();
    }
  }

  public String toString() {
    return "Lists all files from a cluster job";
  }

  /**
   * The required option "j" is enforced by the parser.
   */
  public String checkParameters(CommandLine command) {
	  return null;
  }

  public Options getCommandSpecificOptions()throws CommandIntegrityException{
    Options list_options = new Options();

    Option option = new Option("j", "jobid", true, "path to the sequence inputfile");
    // Marking the option required makes the parser reject a command line without it, which is why
    // checkParameters can return null unconditionally.
    option.setRequired(true);
    list_options.addOption(option);

    return list_options;
  }

}
