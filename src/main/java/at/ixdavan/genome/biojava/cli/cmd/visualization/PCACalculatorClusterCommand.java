/*
 * Sends the PCA calculation to a cluster as a job instead of running it locally.
 * initializeCommandImplementation gets a PCA job from the job factory and fills its parameter map
 * with the input file. It then registers the job under COMMAND_NAME and maps the job's result
 * files to the output options. The option set is the same as PCACalculatorCommand's, so the same
 * flags drive both. An IOException or ClusterJobException stops setup before the job is
 * registered, and the exception message is returned.
 */
package at.ixdavan.genome.biojava.cli.cmd.visualization;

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

public class PCACalculatorClusterCommand extends AbstractClusterPipelineCommand
{
  /**
   * Key under which the job and its result files are registered; getCommandName returns it too.
   */
  public static String COMMAND_NAME="PCA_COMMAND";
  @Override
  public String getCommandName()
  {
    return COMMAND_NAME;
  }


  @Override
  public String toString()
  {
    return "Takes a serialized FloatMatrix, loads it and calculates PCA";
  }

  @Override
  protected String initializeCommandImplementation(CommandLine command,
      Options parameters)
  {

    report_.setProcessingUnitsDescription("Sequences");

    // The job type has to be kept in step with the cluster service definition.
    ClusterJobInterface pca_job=getJobFactory().getInstance(PipelineJobFactory.PCA);
    Map<String, ParameterValueInterface> parameter_map=initParameterMap(pca_job);

    try
    {
      setInputFileByName(command, parameter_map,pca_job, "inputfile");

      // The parameters are set only after the input file entry is in the map; a failure in either
      // step returns the exception message and leaves the job unregistered.
      pca_job.setParameters(parameter_map);
    } catch (IOException e)
    {
      e.printStackTrace();
      return e.getMessage();
    } catch (ClusterJobException e)
    {
      e.printStackTrace();
      return e.getMessage();
    }

    // The job is registered before its files, which refer to it by COMMAND_NAME; the job's
    // pcamatrix result is tied to the required outputfile option.
    registerClusterJob(COMMAND_NAME, pca_job);
    registerClusterJobFileUsingCommandOption(command, COMMAND_NAME, "pcamatrix", "outputfile", JobFileMapping.JobFileType.RESULT_FILE);

    // The S, U and V matrix files are optional, so each one is registered only when its option
    // carries a value; for example, giving only -uo adds just outputfileUMatrix.
    if(command.getOptionValue("Soutputfile")!=null)
    {
      registerClusterJobFileUsingCommandOption(command, COMMAND_NAME, "outputfileSMatrix", "Soutputfile", JobFileMapping.JobFileType.RESULT_FILE);
    }

    if(command.getOptionValue("Uoutputfile")!=null)
    {
      registerClusterJobFileUsingCommandOption(command, COMMAND_NAME, "outputfileUMatrix", "Uoutputfile", JobFileMapping.JobFileType.RESULT_FILE);
    }
    if(command.getOptionValue("Voutputfile")!=null)
    {
      registerClusterJobFileUsingCommandOption(command, COMMAND_NAME, "outputfileVMatrix", "Voutputfile", JobFileMapping.JobFileType.RESULT_FILE);
    }

    // A null return means setup finished without an error.
    return null;

  }


  @Override
  protected Options getCommandSpecificOptionsImplementation()
  {
    Options extract_options=new Options();

    Option option=null;

    option=new Option("i","inputfile",true,"path to the inputfile");
    option.setRequired(true);
    extract_options.addOption(option);

    option=new Option("o","outputfile",true,"path to the outputfile");
    option.setRequired(true);
    extract_options.addOption(option);

    option=new Option("so","Soutputfile",true,"path to the outputfile for the S matrix");
    option.setRequired(false);
    extract_options.addOption(option);

    option=new Option("uo","Uoutputfile",true,"path to the outputfile for the U matrix");
    option.setRequired(false);
    extract_options.addOption(option);

    option=new Option("vo","Voutputfile",true,"path to the outputfile for the V matrix");
    option.setRequired(false);
    extract_options.addOption(option);


    return extract_options;
  }


  /**
   * Performs no checks and accepts any command line.
   */
  @Override
  public String checkParameters(CommandLine command)
  {
    return null;
  }
}
