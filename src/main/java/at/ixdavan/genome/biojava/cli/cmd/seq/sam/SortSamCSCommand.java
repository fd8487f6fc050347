/*
 * Configures a cluster job that sorts a SAM or BAM file. The input file is attached to the job,
 * and each of the sort order, verbosity, validation stringency and record-limit options is
 * forwarded only when given. The job is then registered under the command name. checkParameters
 * validates those optional values, while the output option decides whether a result file is
 * registered for download. Errors come back as message text, and null means success.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq.sam;

import at.ixdavan.genome.biojava.cli.cmd.PicardHelper;
import at.ixdavan.genome.biojava.cli.cmd.ValidationStringencyHelper;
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

public class SortSamCSCommand extends AbstractClusterPipelineCommand
{
  /**
   * Key for both the job and its result file; getCommandName returns this same value.
   */
  public static final String CMD_NAME="SORT_SAM";
  
  public static final String OPTL_INPUT="ss-input";
  public static final String OPTS_INPUT="ssi";
  
  public static final String OPTL_OUTPUT="ss-output";
  public static final String OPTS_OUTPUT="sso";
  
  public static final String OPTL_SORT_ORDER="ss-order";
  public static final String OPTS_SORT_ORDER="ssO";
  
  public static final String OPTL_VERBOSITY="ss-v";
  public static final String OPTS_VERBOSITY="ssv";
  
  public static final String OPTL_VALIDATION_STRINGENCY="ss-vs";
  public static final String OPTS_VALIDATION_STRINGENCY="ssvs";
  
  public static final String OPTL_MAX_RECORDS_IN_RAM="ss-mr";
  public static final String OPTS_MAX_RECORDS_IN_RAM="ssmr";
  
  @Override
  public String getCommandName()
  {
    return CMD_NAME;
  }

  @Override
  protected Options getCommandSpecificOptionsImplementation()
  {
    Options opts=new Options();
    
    Option opt=new Option(OPTS_INPUT,OPTL_INPUT,true,"The BAM or SAM file to sort.");
    opt.setRequired(true);
    opts.addOption(opt);

    // Optional; when it is omitted, no result file is registered for this job.
    opt=new Option(OPTS_OUTPUT,OPTL_OUTPUT,true,"The sorted BAM or SAM output file. If given BAM or SAM will be downloaded [default value: none]");
    opts.addOption(opt);
    
    // The accepted strings are the toString values of SamSortOrder, which checkParameters compares
    // case-sensitively.
    opt=new Option(OPTS_SORT_ORDER,OPTL_SORT_ORDER,true,"Sort order of output file. [possible values: {unsorted, queryname, coordinate}, default value: coordinate]");
    opts.addOption(opt);
    
    opt=new Option(OPTS_VERBOSITY,OPTL_VERBOSITY,true,"Control verbosity of logging. Default value: INFO. Possible values: {ERROR, WARNING, INFO, DEBUG}");
    opts.addOption(opt);
    
    opt=new Option(OPTS_VALIDATION_STRINGENCY,OPTL_VALIDATION_STRINGENCY,true,"Validation stringency for all SAM files read by this program. " +
      "Setting stringency to SILENT can improve performance when processing a BAM file " +
      "in which variable-length data (read, qualities, tags) do not otherwise need to be decoded. Default value: STRICT. " +
      "Possible values: {STRICT, LENIENT, SILENT}");
    opts.addOption(opt);
    
    opt=new Option(OPTS_MAX_RECORDS_IN_RAM,OPTL_MAX_RECORDS_IN_RAM,true,"When writing SAM files that need to be sorted, this will specify " +
      "the number of records stored in RAM before spilling to disk. Increasing this number reduces the number of file handles " +
      "needed to sort a SAM file, and increases the amount of RAM needed. Default value: 500000.");
    opts.addOption(opt);
    
    return opts;
  }

  @Override
  protected String initializeCommandImplementation(CommandLine command, Options parameters)
  {
    // Job type of the sort service; the option names used as parameters must match its
    // definition.
    ClusterJobInterface sortJob=getJobFactory().getInstance(PipelineJobFactory.SORT_SAM);
    Map<String,ParameterValueInterface> parameterMap=initParameterMap(sortJob);
    
    try
    {
      setInputFileByName(command, parameterMap, sortJob, OPTS_INPUT);

      // Options that are not given are left out of the map entirely, and none of the defaults
      // named in the help texts are filled in here.
      if(command.hasOption(OPTS_SORT_ORDER))
        addToParameterMap(command, parameterMap, OPTS_SORT_ORDER);
      
      if(command.hasOption(OPTS_VERBOSITY))
        addToParameterMap(command, parameterMap, OPTS_VERBOSITY);
      
      if(command.hasOption(OPTS_VALIDATION_STRINGENCY))
        addToParameterMap(command, parameterMap, OPTS_VALIDATION_STRINGENCY);
      
      if(command.hasOption(OPTS_MAX_RECORDS_IN_RAM))
        addToParameterMap(command, parameterMap, OPTS_MAX_RECORDS_IN_RAM);
      
      sortJob.setParameters(parameterMap);
      
      registerClusterJob(getCommandName(), sortJob);
      
      // The output file is keyed as "result"; when the option is absent, the sorted file is not
      // mapped to a local name.
      if(command.hasOption(OPTS_OUTPUT))
        registerClusterJobFile(CMD_NAME, "result", command.getOptionValue(OPTS_OUTPUT), JobFileMapping.JobFileType.RESULT_FILE);
    }
    catch (IOException e)
    {
      // Either exception ends setup at the failing step, and its message is returned as the error
      // text.
      return e.getMessage();
    }
    catch(ClusterJobException e)
    {
      return e.getMessage();
    }

    return null;
  }

  @Override
  public String checkParameters(CommandLine command)
  {
    // The value must equal one of the SamSortOrder strings exactly: "coordinate" passes, while
    // "Coordinate" or "coord" fail.
    if(command.hasOption(OPTS_SORT_ORDER))
    {
      String sortOrder=command.getOptionValue(OPTS_SORT_ORDER);
      if(!SamSortOrder.COORDINATE.toString().equals(sortOrder) &&
          !SamSortOrder.QUERYNAME.toString().equals(sortOrder) &&
          !SamSortOrder.UNSORTED.toString().equals(sortOrder))
        return "invalid option value for option "+OPTS_SORT_ORDER+".";
    }
    
    String error=null;
    
    // Each optional value is checked only when present, and the message of the first failing check
    // is returned.
    if(command.hasOption(OPTS_MAX_RECORDS_IN_RAM))
    {
      error=checkIntParameterValidity(command, OPTS_MAX_RECORDS_IN_RAM);
      if(error!=null)
        return error;
    }
    
    if(command.hasOption(OPTS_VALIDATION_STRINGENCY))
    {
      // Stringency and verbosity values are checked by shared helpers, which receive both the
      // short and the long option name.
      error=ValidationStringencyHelper.checkParameter(command,OPTS_VALIDATION_STRINGENCY, OPTL_VALIDATION_STRINGENCY);
      if(error!=null)
        return error;
    }
    
    if(command.hasOption(OPTS_VERBOSITY))
    {
      error=PicardHelper.Logging.checkParameter(command, OPTS_VERBOSITY, OPTL_VERBOSITY);
      if(error!=null)
        return error;
    }
    
    // No checks on the input or output file are made here.
    return null;
  }
}
