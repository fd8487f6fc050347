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
 * Implementation of the FastqStatisticsParse cluster command wrapper.
 * 
 */
public class FastqStatisticsParseCSCommand extends AbstractClusterPipelineCommand
{
  /** Command name*/  
  public static final String CMD_NAME = "FASTQ_STATISTICS_PARSE";
  
  /** Long name of the option for the input sequence file*/
  public static final String OPTL_INPUTFILE = "sequence-file";  
  /** Short name of the option for the input sequence file*/
  public static final String OPTS_INPUTFILE = "s";
  
  /** Long name of the option for the max read length*/
  public static final String OPTL_MAX_READ_LENGTH = "max-read-length";  
  /** Short name of the option for the max read length*/
  public static final String OPTS_MAX_READ_LENGTH = "l";

  /** Long name of the option for the Phred qv range*/
  public static final String OPTL_QV_RANGE = "qv-range";  
  /** Short name of the option for the Phred qv range*/
  public static final String OPTS_QV_RANGE = "qr";

  /** Long name of the option for the qv offset*/
  public static final String OPTL_QV_OFFSET = "qv-offset";  
  /** Short name of the option for the qv offset*/
  public static final String OPTS_QV_OFFSET = "qo";
  
  /** Long name of the option for fetching result files*/
  public static final String OPTL_FETCH = "fetch";  
  /** Short name of the option for fetching result files*/
  public static final String OPTS_FETCH = "f";
  
  /** Long name of the option for the result file prefix name*/
  public static final String OPTL_RESULTNAME = "resultname";  
  /** Short name of the option for the result file prefix name*/
  public static final String OPTS_RESULTNAME = "r";
  
  /** Long name of the option for the internal pipeline switch*/
  public static final String OPTL_PE_2_FILE = "fqp-2";  
  /** Short name of the option for the internal pipeline switch*/
  public static final String OPTS_PE_2_FILE = "fqp2";

  /**
   * Set the available command line parameters for this module.
   * @return The list of available command line parameters for fastq-stats parse
   */
  @Override
  protected Options getCommandSpecificOptionsImplementation()
  {
    Options fastqstats_options = new Options();
    Option option;
    
    option = new Option(OPTS_INPUTFILE, OPTL_INPUTFILE, true, "input sequence file in Sanger FastQ format. Due " +
    		"to the use of zlib input files > 4 GB can currently not be handled on a 32 bit machine.");
    option.setRequired(true);
    fastqstats_options.addOption(option);
    
    option = new Option(OPTS_MAX_READ_LENGTH, OPTL_MAX_READ_LENGTH, true, "length of the longest sequence read " +
    		"(default value: 512)");   
    fastqstats_options.addOption(option);
    
    option = new Option(OPTS_QV_RANGE, OPTL_QV_RANGE, true, "Sanger FastQ format encoding Phred quality value range " +
    		"(default value: 94)");   
    fastqstats_options.addOption(option);
    
    option = new Option(OPTS_QV_OFFSET, OPTL_QV_OFFSET, true, "Sanger FastQ format ASCII encoding offset " +
        "(default value: 33)");   
    fastqstats_options.addOption(option);
    
    option = new Option(OPTS_FETCH, OPTL_FETCH, false, "fetch result files");
    fastqstats_options.addOption(option);
    
    option = new Option(OPTS_RESULTNAME, OPTL_RESULTNAME, true, "result file prefix (default value: 'fqs_result')");
    fastqstats_options.addOption(option);
    
    option = new Option(OPTS_PE_2_FILE, OPTL_PE_2_FILE, false, "pipeline internal option switch");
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

    //find the FastqStatistics parse service instance
    ClusterJobInterface fastqstats_job = getJobFactory().getInstance(PipelineJobFactory.FASTQ_STATISTICS_PARSE);
    
    // The map is built from the job's own parameter definitions, so it must be created before any
    // option value is added to it.
    Map<String, ParameterValueInterface> parameter_map = initParameterMap(fastqstats_job);
    
    //set the parameters of the service
    try
    {
      // Required option; the input file is attached to the job under the long option name, which
      // must match the service parameter name.
      setInputFileByName(command, parameter_map, fastqstats_job, OPTL_INPUTFILE);
      
      // Optional values are only added when given, so the service falls back to its own defaults
      // (512, 94 and 33 as stated in the option help texts).
      if (command.hasOption(OPTL_MAX_READ_LENGTH))
      {
        addToParameterMap(command, parameter_map, OPTL_MAX_READ_LENGTH);
      }
      
      if (command.hasOption(OPTL_QV_RANGE))
      {
        addToParameterMap(command, parameter_map, OPTL_QV_RANGE);
      }
      
      if (command.hasOption(OPTL_QV_OFFSET))
      {
        addToParameterMap(command, parameter_map, OPTL_QV_OFFSET);
      }
      
      if (command.hasOption(OPTL_PE_2_FILE))
      {
        addSwitchToParameterMap(command, parameter_map, OPTL_PE_2_FILE);
      }
      
      // Parameters are pushed to the job only after all values are collected; a failure here or
      // above returns the message and skips job registration.
      fastqstats_job.setParameters(parameter_map);

    }
    catch (IOException e)
    {
      e.printStackTrace();
      // A non-null return signals an error to the caller; null means initialization succeeded.
      return e.getMessage();
    }
    catch (ClusterJobException e)
    {
      e.printStackTrace();
      return e.getMessage();
    }
    
    //register the job with this command
    registerClusterJob(getCommandName(), fastqstats_job);
    
    //register result files
    if (command.hasOption(OPTL_FETCH))
    {
      // Result files are registered only with the fetch switch. Each key comes from the pipeline
      // prefix, so "resultfile-log" or "resultfile2-log" with the fqp-2 switch, and each local
      // name comes from the result name, e.g. "run1" gives "run1_A_qualities.txt".
      if (command.hasOption(OPTL_RESULTNAME))
      {
        String resultname = command.getOptionValue(OPTL_RESULTNAME);
        
        // The eight keys and suffixes here must stay in step with the default branch below, which
        // uses the fixed prefix "fqs_result".
        registerClusterJobFile(getCommandName(), getPipelineResultPrefix(command) + "-log", resultname + ".log", JobFileMapping.JobFileType.RESULT_FILE);
        registerClusterJobFile(getCommandName(), getPipelineResultPrefix(command) + "-readlengths", resultname + "_readlengths.txt", JobFileMapping.JobFileType.RESULT_FILE);
        registerClusterJobFile(getCommandName(), getPipelineResultPrefix(command) + "-A-qualities", resultname + "_A_qualities.txt", JobFileMapping.JobFileType.RESULT_FILE);
        registerClusterJobFile(getCommandName(), getPipelineResultPrefix(command) + "-C-qualities", resultname + "_C_qualities.txt", JobFileMapping.JobFileType.RESULT_FILE);
        registerClusterJobFile(getCommandName(), getPipelineResultPrefix(command) + "-G-qualities", resultname + "_G_qualities.txt", JobFileMapping.JobFileType.RESULT_FILE);
        registerClusterJobFile(getCommandName(), getPipelineResultPrefix(command) + "-T-qualities", resultname + "_T_qualities.txt", JobFileMapping.JobFileType.RESULT_FILE);
        registerClusterJobFile(getCommandName(), getPipelineResultPrefix(command) + "-N-qualities", resultname + "_N_qualities.txt", JobFileMapping.JobFileType.RESULT_FILE);
        registerClusterJobFile(getCommandName(), getPipelineResultPrefix(command) + "-N-occurrences", resultname + "_N_occurrences.txt", JobFileMapping.JobFileType.RESULT_FILE);        
      }
      else
      {
        // Without a result name the default prefix from the option help text is used, giving
        // "fqs_result.log" and so on.
        registerClusterJobFile(getCommandName(), getPipelineResultPrefix(command) + "-log", "fqs_result.log", JobFileMapping.JobFileType.RESULT_FILE);
        registerClusterJobFile(getCommandName(), getPipelineResultPrefix(command) + "-readlengths", "fqs_result_readlengths.txt", JobFileMapping.JobFileType.RESULT_FILE);
        registerClusterJobFile(getCommandName(), getPipelineResultPrefix(command) + "-A-qualities", "fqs_result_A_qualities.txt", JobFileMapping.JobFileType.RESULT_FILE);
        registerClusterJobFile(getCommandName(), getPipelineResultPrefix(command) + "-C-qualities", "fqs_result_C_qualities.txt", JobFileMapping.JobFileType.RESULT_FILE);
        registerClusterJobFile(getCommandName(), getPipelineResultPrefix(command) + "-G-qualities", "fqs_result_G_qualities.txt", JobFileMapping.JobFileType.RESULT_FILE);
        registerClusterJobFile(getCommandName(), getPipelineResultPrefix(command) + "-T-qualities", "fqs_result_T_qualities.txt", JobFileMapping.JobFileType.RESULT_FILE);
        registerClusterJobFile(getCommandName(), getPipelineResultPrefix(command) + "-N-qualities", "fqs_result_N_qualities.txt", JobFileMapping.JobFileType.RESULT_FILE);
        registerClusterJobFile(getCommandName(), getPipelineResultPrefix(command) + "-N-occurrences", "fqs_result_N_occurrences.txt", JobFileMapping.JobFileType.RESULT_FILE);        
      }
    }
    
    return null;
  }
  
  /**
   * Return the pipeline result prefix key based on the pipeline switch present in the command line.
   * @param command Command line
   * @return The file prefix for the job file mapping
   */
  private String getPipelineResultPrefix(CommandLine command)
  {
    // The prefix forms the job file key. A second paired-end file gets "resultfile2" so its
    // results do not collide with the first file's "resultfile" keys in the same pipeline.
    String resultfile = "resultfile";
    
    // The short option name works here because commons-cli resolves both short and long names in
    // hasOption.
    if (command.hasOption(OPTS_PE_2_FILE))
    {
      return resultfile + "2";
    }
    
    return resultfile;
  }

  /**
   * Only the input sequence file is checked before the job is built; the numeric options are
   * passed through unchecked.
   */
  @Override
  public String checkParameters(CommandLine command)
  {
    return checkFileValidityOfFileParameter(command, OPTL_INPUTFILE);
  }

}
