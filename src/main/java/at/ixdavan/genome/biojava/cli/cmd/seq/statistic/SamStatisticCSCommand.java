/*
 * Runs a SAM statistic computation as a cluster pipeline command. The options reuse the flag names
 * of SamStatisticCommand. Initialization gets the SAM_STATISTIC job from the job factory and puts
 * the BAM input into its parameter map. It then registers the job and its output file under the
 * command name. Failures while setting parameters come back as message strings rather than
 * exceptions.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq.statistic;

import at.ixdavan.genome.biojava.cli.pipeline.AbstractClusterPipelineCommand;
import at.ixdavan.genome.biojava.cli.pipeline.JobFileMapping;
import at.ixdavan.genome.biojava.cli.pipeline.cluster.PipelineJobFactory;
import at.ixdavan.genome.clusterclient.ClusterJobInterface;
import at.ixdavan.genome.clusterclient.exception.ClusterJobException;
import at.ixdavan.genome.clusterservice.servicedefinition.parametervalues.ParameterValueInterface;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class SamStatisticCSCommand extends AbstractClusterPipelineCommand 
{
  /**Command name*/  
  public static final String CMD_NAME = "SAM_STATISTIC";

  @Override
  public String getCommandName() 
  {
    return CMD_NAME;
  }

  @Override
  protected Options getCommandSpecificOptionsImplementation() 
  {
    Options options = new Options();
    Option option;

    // Both options are required, so parsing rejects a command line that lacks either one.
    option = new Option(SamStatisticCommand.OPTS_BAMFILE, SamStatisticCommand.OPTL_BAMFILE, true, "Path to sorted bam inputfile.");
    option.setRequired(true);
    options.addOption(option);

    option = new Option(SamStatisticCommand.OPTS_OUTPUTFILE, SamStatisticCommand.OPTL_OUTPUTFILE, true, "Path to sam statistic file.");
    option.setRequired(true);
    options.addOption(option);

    return options;
  }

  @Override
  protected String initializeCommandImplementation(CommandLine command, Options parameters) 
  {
    //find the Sam Statistic service instance
    ClusterJobInterface samStatisticJob = getJobFactory().getInstance(PipelineJobFactory.SAM_STATISTIC);

    Map<String, ParameterValueInterface> parameter_map = initParameterMap(samStatisticJob);

    //set the parameters of the service
    try
    {
      // Only the BAM file goes to the service as a parameter; the output path is handled below as
      // a result-file mapping instead.
      setInputFileByName(command, parameter_map, samStatisticJob, SamStatisticCommand.OPTL_BAMFILE);

      samStatisticJob.setParameters(parameter_map);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      // Returning early here means the job and its result file are never registered.
      return e.getMessage();
    }
    catch (ClusterJobException e)
    {
      e.printStackTrace();
      return e.getMessage();
    }

    //register the job with this command
    registerClusterJob(getCommandName(), samStatisticJob);
    // The key "resultfile" links the job's result to the output path the user gave.
    registerClusterJobFile(getCommandName(), "resultfile", command.getOptionValue(SamStatisticCommand.OPTL_OUTPUTFILE), JobFileMapping.JobFileType.RESULT_FILE);

    return null;
  }

  @Override
  public String checkParameters(CommandLine command) 
  {
    // Returns null, so no check is made here beyond the options' required flags.
    return null;
  }
}
