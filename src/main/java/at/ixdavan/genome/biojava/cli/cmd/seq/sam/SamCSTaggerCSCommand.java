/*
 * Configures a cluster job that adds CS and CQ tags to a SAM file, instead of tagging it locally.
 * Options are declared for the command line. initializeCommandImplementation then copies the given
 * input files into the job's parameter map, sets those parameters on the job and registers the job
 * under the command name. It also registers the output SAM and a log file as result files. Setup
 * returns an error message on failure and null on success, and checkParameters accepts every
 * command line.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq.sam;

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

public class SamCSTaggerCSCommand extends AbstractClusterPipelineCommand
{
  /**
   * Key under which both the job and its result files are registered; getCommandName returns this
   * same value, so the job registration and the file registrations below share one key.
   */
  public static final String CMD_NAME="CS_TAGGER";
  
  public static final String OPTL_CS_FASTA="cst-cs-fasta-input";
  public static final String OPTS_CS_FASTA="cstcs";
  
  public static final String OPTL_QUAL_FASTA="cst-qual-fasta-input";
  public static final String OPTS_QUAL_FASTA="cstqual";
  
  public static final String OPTL_PAIRED="cst-paired-end";
  public static final String OPTS_PAIRED="cstpe";
  
  public static final String OPTL_CS_FASTA2="cst-cs-fasta-input-p2";
  public static final String OPTS_CS_FASTA2="cstcsp2";
  
  public static final String OPTL_QUAL_FASTA2="cst-qual-fasta-input-p2";
  public static final String OPTS_QUAL_FASTA2="cstqualp2";
  
  public static final String OPTL_SAM_INPUT="cst-sam-input";
  public static final String OPTS_SAM_INPUT="cstsam";
  
  public static final String OPTL_SAM_OUTPUT="cst-sam-output";
  public static final String OPTS_SAM_OUTPUT="csto";
    
  @Override
  public String getCommandName()
  {
    return CMD_NAME;
  }

  @Override
  protected Options getCommandSpecificOptionsImplementation()
  {
    Options opts=new Options();
    
    Option opt=new Option(OPTS_CS_FASTA,OPTL_CS_FASTA, true, "SOLiD csfasta input file");
    opt.setRequired(true);
    opts.addOption(opt);
    
    opt=new Option(OPTS_QUAL_FASTA,OPTL_QUAL_FASTA, true, "SOLiD quality fasta input file");
    opt.setRequired(true);
    opts.addOption(opt);
    
    // A flag without a value; the two second-pair options after it are optional when parsing and
    // are read only while this flag is present.
    opt=new Option(OPTS_PAIRED,OPTL_PAIRED, false, "If given paired end SOLiD data is processed");
    opts.addOption(opt);
    
    opt=new Option(OPTS_CS_FASTA2,OPTL_CS_FASTA2, true, "SOLiD csfasta input file of 2nd pair");
    opts.addOption(opt);
    
    opt=new Option(OPTS_QUAL_FASTA2,OPTL_QUAL_FASTA2, true, "SOLiD quality fasta input file of 2nd pair");
    opts.addOption(opt);
    
    opt=new Option(OPTS_SAM_INPUT,OPTL_SAM_INPUT, true, "SAM input file to be tagged with CS and CQ tags");
    opt.setRequired(true);
    opts.addOption(opt);
    
    opt=new Option(OPTS_SAM_OUTPUT,OPTL_SAM_OUTPUT, true, "resulting SAM file");
    opt.setRequired(true);
    opts.addOption(opt);
    
    return opts;
  }

  @Override
  protected String initializeCommandImplementation(CommandLine command, Options parameters)
  {
    // The job is looked up by its task in the job factory; parameter names added below must
    // match what that job definition expects.
    ClusterJobInterface tagJob=getJobFactory().getInstance(PipelineJobFactory.SAM_TAGGER);
    Map<String,ParameterValueInterface> parameterMap=initParameterMap(tagJob);
    
    try
    {
      setInputFileByName(command, parameterMap, tagJob, OPTS_CS_FASTA);
      setInputFileByName(command, parameterMap, tagJob, OPTS_QUAL_FASTA);
      setInputFileByName(command, parameterMap, tagJob, OPTS_SAM_INPUT);

      // Second-pair files are forwarded only in paired mode; if they are given without the paired
      // flag they are ignored.
      if (command.hasOption(OPTS_PAIRED))
      {
        setInputFileByName(command, parameterMap, tagJob, OPTS_CS_FASTA2);
        setInputFileByName(command, parameterMap, tagJob, OPTS_QUAL_FASTA2);

        // The paired flag itself is also passed on to the job, as a switch parameter, after the
        // second-pair files.
        addSwitchToParameterMap(command, parameterMap, OPTS_PAIRED);
      }
      
      // All parameters are collected in the map first and then set on the job in one call, before
      // the job is registered.
      tagJob.setParameters(parameterMap);
      
      registerClusterJob(getCommandName(), tagJob);
      // Result files are keyed by the job name plus a name: the SAM output under the option's
      // short name with the user-given path, and the log under "log" with a fixed file name.
      registerClusterJobFile(CMD_NAME, OPTS_SAM_OUTPUT, command.getOptionValue(OPTS_SAM_OUTPUT), JobFileMapping.JobFileType.RESULT_FILE);
      registerClusterJobFile(CMD_NAME, "log", "CS_TAGGER.log", JobFileMapping.JobFileType.RESULT_FILE);
    }
    catch (IOException e)
    {
      // Either exception stops setup at the failing step and its message becomes the returned
      // error; reaching the end returns null, which means success.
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
    // No checks are done here; missing second-pair files in paired mode are reported when the job
    // is set up.
    return null;
  }
}
