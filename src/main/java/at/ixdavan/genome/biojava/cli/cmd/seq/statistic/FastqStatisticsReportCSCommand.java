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
 * Implementation of the FastqStatisticsReport cluster command wrapper.
 * 
 */
public class FastqStatisticsReportCSCommand extends AbstractClusterPipelineCommand
{
  /** Command name*/  
  public static final String CMD_NAME = "FASTQ_STATISTICS_REPORT";
  
  /** Long name of the option for the input base A position file*/
  public static final String OPTL_A_QV_FILE = "a-qv-file";  
  /** Short name of the option for the input base A position file*/
  public static final String OPTS_A_QV_FILE = "qva";
  
  /** Long name of the option for the input base C position file*/
  public static final String OPTL_C_QV_FILE = "c-qv-file";  
  /** Short name of the option for the input base C position file*/
  public static final String OPTS_C_QV_FILE = "qvc";
  
  /** Long name of the option for the input base G position file*/
  public static final String OPTL_G_QV_FILE = "g-qv-file";  
  /** Short name of the option for the input base G position file*/
  public static final String OPTS_G_QV_FILE = "qvg";
  
  /** Long name of the option for the input base T position file*/
  public static final String OPTL_T_QV_FILE = "t-qv-file";  
  /** Short name of the option for the input base T position file*/
  public static final String OPTS_T_QV_FILE = "qvt";
  
  /** Long name of the option for the input IUPAC code N position file*/
  public static final String OPTL_N_QV_FILE = "n-qv-file";  
  /** Short name of the option for the input IUPAC code N position file*/
  public static final String OPTS_N_QV_FILE = "qvn";
  
  /** Long name of the option for the input log file*/
  public static final String OPTL_LOG_INPUTFILE = "logfile";  
  /** Short name of the option for the input log file*/
  public static final String OPTS_LOG_INPUTFILE = "l";
  
  /** Long name of the option for the input N occurrence file*/
  public static final String OPTL_NOCC_INPUTFILE = "noccfile";  
  /** Short name of the option for the input N occurrence file*/
  public static final String OPTS_NOCC_INPUTFILE = "N";
  
  /** Long name of the option for the read length file*/
  public static final String OPTL_READLENGTHS_INPUTFILE = "readlengths";  
  /** Short name of the option for the read length file*/
  public static final String OPTS_READLENGTHS_INPUTFILE = "L";
  
  /** Long name of the option for the figure resolution*/
  public static final String OPTL_RESOLUTION = "resolution";  
  /** Short name of the option for figure resolution*/
  public static final String OPTS_RESOLUTION = "r";
  
  /** Long name of the option for the sequence file name*/
  public static final String OPTL_SEQUENCEFILENAME = "input-filename";  
  /** Short name of the option for sequence file name*/
  public static final String OPTS_SEQUENCEFILENAME = "I";

  /** Long name of the option for the result pdf*/
  public static final String OPTL_PDF_RESULTFILE = "pdf-outputname";  
  /** Short name of the option for the result pdf*/
  public static final String OPTS_PDF_RESULTFILE = "p";

  /** Long name of the option for the result sweave file*/
  public static final String OPTL_SWEAVE_RESULTFILE = "sweave-outputname";  
  /** Short name of the option for the result sweave file*/
  public static final String OPTS_SWEAVE_RESULTFILE = "s";
  
  /**
   * Set the available command line parameters for this module.
   * @return The list of available command line parameters for fastq-stats report generation
   */
  @Override
  protected Options getCommandSpecificOptionsImplementation()
  {
    Options fastqstats_options = new Options();
    Option option;
    
    // The five quality files, the log, the N occurrence file and the read length file are all
    // required. Underscores in the quality file names are replaced by hyphens, as the option help
    // text states.
    option = new Option(OPTS_A_QV_FILE, OPTL_A_QV_FILE, true, "base A quality file to be analyzed. Notice that " +
    		"underscores are not supported due to the latex configuration and are replaced by hyphens.");
    option.setRequired(true);
    fastqstats_options.addOption(option);

    option = new Option(OPTS_C_QV_FILE, OPTL_C_QV_FILE, true, "base C quality file to be analyzed. Notice that " +
        "underscores are not supported due to the latex configuration and are replaced by hyphens.");
    option.setRequired(true);
    fastqstats_options.addOption(option);
    
    option = new Option(OPTS_G_QV_FILE, OPTL_G_QV_FILE, true, "base G quality file to be analyzed. Notice that " +
        "underscores are not supported due to the latex configuration and are replaced by hyphens.");
    option.setRequired(true);
    fastqstats_options.addOption(option);
    
    option = new Option(OPTS_T_QV_FILE, OPTL_T_QV_FILE, true, "base T quality file to be analyzed. Notice that " +
        "underscores are not supported due to the latex configuration and are replaced by hyphens.");
    option.setRequired(true);
    fastqstats_options.addOption(option);
    
    option = new Option(OPTS_N_QV_FILE, OPTL_N_QV_FILE, true, "IUPAC code N quality file to be analyzed. Notice " +
       "that underscores are not supported due to the latex configuration and are replaced by hyphens.");
    option.setRequired(true);
    fastqstats_options.addOption(option);
    
    option = new Option(OPTS_LOG_INPUTFILE, OPTL_LOG_INPUTFILE, true, "corresponding run logfile (generated by " +
        "program fastqstatistcs_parse)");
    option.setRequired(true);
    fastqstats_options.addOption(option);
    
    option = new Option(OPTS_NOCC_INPUTFILE, OPTL_NOCC_INPUTFILE, true, "corresponding run file reporting all " +
        "occurrences of IUPAC code N based on their read position");
    option.setRequired(true);
    fastqstats_options.addOption(option);
    
    option = new Option(OPTS_READLENGTHS_INPUTFILE, OPTL_READLENGTHS_INPUTFILE, true, "tab delimited run file " +
        "documenting each read's length");
    option.setRequired(true);
    fastqstats_options.addOption(option);
    
    // The resolution is optional; the option help text gives 500 dpi as the service default.
    option = new Option(OPTS_RESOLUTION, OPTL_RESOLUTION, true, "eps figures are converted into pngs for storage " +
    		"reasons. This parameter defines the png's resolution in dpi[500].");
    option.setRequired(false);
    fastqstats_options.addOption(option);
    
    // The display filename is optional and only affects the text shown in the pdf.
    option = new Option(OPTS_SEQUENCEFILENAME, OPTL_SEQUENCEFILENAME, true, "filename to be displayed in the pdf file.");
    fastqstats_options.addOption(option);
    
    option = new Option(OPTS_PDF_RESULTFILE, OPTL_PDF_RESULTFILE, true, "name of the generated result pdf");
    option.setRequired(false);
    fastqstats_options.addOption(option);
    
    option = new Option(OPTS_SWEAVE_RESULTFILE, OPTL_SWEAVE_RESULTFILE, true, "name of the generated sweave file " +
            "used for generating the resulting pdf");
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

    //find the FastqStatistics report service instance
    ClusterJobInterface fastqstats_job = getJobFactory().getInstance(PipelineJobFactory.FASTQ_STATISTICS_REPORT);
    
    // The map starts from the job's parameter definitions and receives every input file and
    // optional value before it is set on the job.
    Map<String, ParameterValueInterface> parameter_map = initParameterMap(fastqstats_job);
    
    //set the parameters of the service
    try
    {
      // The eight input files are attached in sequence. The first one that throws aborts
      // initialization and leaves the job unregistered.
      setInputFileByName(command, parameter_map, fastqstats_job, OPTL_A_QV_FILE);
      setInputFileByName(command, parameter_map, fastqstats_job, OPTL_C_QV_FILE);
      setInputFileByName(command, parameter_map, fastqstats_job, OPTL_G_QV_FILE);
      setInputFileByName(command, parameter_map, fastqstats_job, OPTL_T_QV_FILE);
      setInputFileByName(command, parameter_map, fastqstats_job, OPTL_N_QV_FILE);
      setInputFileByName(command, parameter_map, fastqstats_job, OPTL_LOG_INPUTFILE);
      setInputFileByName(command, parameter_map, fastqstats_job, OPTL_NOCC_INPUTFILE);
      setInputFileByName(command, parameter_map, fastqstats_job, OPTL_READLENGTHS_INPUTFILE);
      
      // Resolution and display filename are only sent when given, leaving the service defaults
      // otherwise.
      if (command.hasOption(OPTL_RESOLUTION))
      {
        addToParameterMap(command, parameter_map, OPTL_RESOLUTION);
      }
      
      if (command.hasOption(OPTL_SEQUENCEFILENAME))
      {
        addToParameterMap(command, parameter_map, OPTL_SEQUENCEFILENAME);
      }
      
      // The parameters are applied only after all eight inputs and any optional values have been
      // added.
      fastqstats_job.setParameters(parameter_map);

    }
    catch (IOException e)
    {
      e.printStackTrace();
      return e.getMessage();
    }
    catch (ClusterJobException e)
    {
      e.printStackTrace();
      return e.getMessage();
    }
    
    //register the job with this command
    registerClusterJob(getCommandName(), fastqstats_job);
    
    // The pdf and the sweave file are fetched independently; each is registered only when its
    // output name is given.
    if (command.hasOption(OPTL_PDF_RESULTFILE))
    {
      registerClusterJobFile(getCommandName(), "resultfile-pdf", command.getOptionValue(OPTL_PDF_RESULTFILE), JobFileMapping.JobFileType.RESULT_FILE);
    }
    
    if (command.hasOption(OPTL_SWEAVE_RESULTFILE))
    {
      registerClusterJobFile(getCommandName(), "resultfile-snw", command.getOptionValue(OPTL_SWEAVE_RESULTFILE), JobFileMapping.JobFileType.RESULT_FILE);
    }
    
    return null;
  }

  /**
   * Always reports no error; input files are first checked when they are attached during
   * initialization.
   */
  @Override
  public String checkParameters(CommandLine command)
  {
    return null;
  }

}
