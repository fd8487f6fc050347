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

/**
 * Implementation of the FastqStatisticsQV cluster command wrapper.
 * 
 */
public class FastqStatisticsQVCSCommand extends AbstractClusterPipelineCommand
{
  /** Command name*/  
  public static final String CMD_NAME = "FASTQ_STATISTICS_QV";
  
  /** Long name of the option for the input base A position file*/
  public static final String OPTL_A_QV_FILES = "a-qv-files";  
  /** Short name of the option for the input base A position file*/
  public static final String OPTS_A_QV_FILES = "qvas";
  
  /** Long name of the option for the input base C position file*/
  public static final String OPTL_C_QV_FILES = "c-qv-files";  
  /** Short name of the option for the input base C position file*/
  public static final String OPTS_C_QV_FILES = "qvcs";
  
  /** Long name of the option for the input base G position file*/
  public static final String OPTL_G_QV_FILES = "g-qv-files";  
  /** Short name of the option for the input base G position file*/
  public static final String OPTS_G_QV_FILES = "qvgs";
  
  /** Long name of the option for the input base T position file*/
  public static final String OPTL_T_QV_FILES = "t-qv-files";  
  /** Short name of the option for the input base T position file*/
  public static final String OPTS_T_QV_FILES = "qvts";
  
  /** Long name of the option for the input IUPAC code N position file*/
  public static final String OPTL_N_QV_FILES = "n-qv-files";  
  /** Short name of the option for the input IUPAC code N position file*/
  public static final String OPTS_N_QV_FILES = "qvns";
  
  /** Long name of the option for the result file*/
  public static final String OPTL_RESULTFILE = "resultfile";  
  /** Short name of the option for the result file*/
  public static final String OPTS_RESULTFILE = "r";

  /**
   * Set the available command line parameters for this module.
   * @return The list of available command line parameters for fastq-stats QV analysis
   */
  @Override
  protected Options getCommandSpecificOptionsImplementation()
  {
    Options fastqstats_options = new Options();
    Option option;
    
    // Each of the five quality inputs is a comma separated list of files and is required, so
    // parsing fails before initialization if any is missing.
    option = new Option(OPTS_A_QV_FILES, OPTL_A_QV_FILES, true, "comma separated list of base A quality files to " +
    		"be analyzed.");
    option.setRequired(true);
    fastqstats_options.addOption(option);

    option = new Option(OPTS_C_QV_FILES, OPTL_C_QV_FILES, true, "comma separated list of base C quality files " +
    		"to be analyzed.");
    option.setRequired(true);
    fastqstats_options.addOption(option);
    
    option = new Option(OPTS_G_QV_FILES, OPTL_G_QV_FILES, true, "comma separated list of base G quality files " +
        "to be analyzed.");
    option.setRequired(true);
    fastqstats_options.addOption(option);
    
    option = new Option(OPTS_T_QV_FILES, OPTL_T_QV_FILES, true, "comma separated list of base T quality files " +
        "to be analyzed.");
    option.setRequired(true);
    fastqstats_options.addOption(option);
    
    option = new Option(OPTS_N_QV_FILES, OPTL_N_QV_FILES, true, "comma separated list of IUPAC code N quality " +
    		"files to be analyzed.");
    option.setRequired(true);
    fastqstats_options.addOption(option);
    
    option = new Option(OPTS_RESULTFILE, OPTL_RESULTFILE, true, "name of the generated resultfile.");
    option.setRequired(false);
    fastqstats_options.addOption(option);
    

    return fastqstats_options;
  }

  /**
   * The command name is used to call the command.
   * @return The command name
   */
  @Override
  public String getCommandName()
  {
    return CMD_NAME ;
  }      

  /**
   * The initialization parses the parameters, sets all required values and constructs the corresponding FastqStatistics cluster job instance.
   * @param command The command line
   * @return An error message, null if no error occurred. 
   */
  @Override
  protected String initializeCommandImplementation(CommandLine command, Options parameters)
  {

    //find the FastqStatistics QV service instance
    ClusterJobInterface fastqstats_job = getJobFactory().getInstance(PipelineJobFactory.FASTQ_STATISTICS_QV);
    
    // The parameter map is derived from the job's parameter definitions and is filled in place by
    // the calls below.
    Map<String, ParameterValueInterface> parameter_map = initParameterMap(fastqstats_job);
    
    //set the parameters of the service
    try
    {
      // All five base lists are attached as input files by their long option names, which must
      // match the service parameter names. An IOException or ClusterJobException from any of them
      // aborts initialization with its message.
      setInputFileByName(command, parameter_map, fastqstats_job, OPTL_A_QV_FILES);
      setInputFileByName(command, parameter_map, fastqstats_job, OPTL_C_QV_FILES);
      setInputFileByName(command, parameter_map, fastqstats_job, OPTL_G_QV_FILES);
      setInputFileByName(command, parameter_map, fastqstats_job, OPTL_T_QV_FILES);
      setInputFileByName(command, parameter_map, fastqstats_job, OPTL_N_QV_FILES);

      // Parameters are set only once every input has been attached successfully.
      fastqstats_job.setParameters(parameter_map);

    }
    catch (IOException e)
    {
      e.printStackTrace();
      // Returning the exception message marks initialization as failed; the job is never
      // registered on this path.
      return e.getMessage();
    }
    catch (ClusterJobException e)
    {
      e.printStackTrace();
      return e.getMessage();
    }
    
    //register the job with this command
    registerClusterJob(getCommandName(), fastqstats_job);
    
    // The output file is only fetched when a result file name is given; otherwise the job runs
    // without a registered result file.
    if (command.hasOption(OPTL_RESULTFILE))
    {
      registerClusterJobFile(getCommandName(), "outputfile", command.getOptionValue(OPTL_RESULTFILE), JobFileMapping.JobFileType.RESULT_FILE);
    }
    
    return null;
  }

  /**
   * No file validity check is done here, so missing or unreadable input files only surface when
   * they are attached in initialization.
   */
  @Override
  public String checkParameters(CommandLine command)
  {
    return null;
  }

}
