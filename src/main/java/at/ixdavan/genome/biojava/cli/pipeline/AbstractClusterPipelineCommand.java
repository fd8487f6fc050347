package at.ixdavan.genome.biojava.cli.pipeline;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

import at.ixdavan.genome.biojava.cli.pipeline.cluster.PipelineJobFactory;
import at.ixdavan.genome.biojava.util.ClusterClientHelper;
import at.ixdavan.genome.cluster.utils.FileUtils;
import at.ixdavan.genome.clusterclient.ClusterJobInterface;
import at.ixdavan.genome.clusterclient.ExtendedClusterClientInterface;
import at.ixdavan.genome.clusterclient.exception.ClusterJobException;
import at.ixdavan.genome.clusterclient.exception.ClusterServiceException;
import at.ixdavan.genome.clusterservice.servicedefinition.parametervalues.DataHandlerParameterValue;
import at.ixdavan.genome.clusterservice.servicedefinition.parametervalues.ParameterValueInterface;
import at.ixdavan.genome.clusterservice.servicedefinition.parametervalues.StringParameterValue;

/**
 * A pipeline command whose work is done by cluster jobs. Subclasses register their jobs and the
 * result files to fetch in initializeCommandImplementation; executing the command submits the
 * jobs, waits for them, checks their exit codes and fetches the results.
 */
public abstract class AbstractClusterPipelineCommand extends AbstractPipelineCommand
{
  /**
   * The exit code of a job that ended well
   */
  protected int expected_exit_code = 0;

  private final PipelineJobFactory job_factory_ = new PipelineJobFactory();
  /**
   * Insertion order is kept, so jobs are submitted, polled and reported in registration order.
   */
  private final Map<String, ClusterJobInterface> jobs_ = new LinkedHashMap<String, ClusterJobInterface>();
  /**
   * Keyed by job name and cluster file name, so registering the same file again replaces its
   * mapping but keeps its place.
   */
  private final Map<List<String>, JobFileMapping> job_files_ = new LinkedHashMap<List<String>, JobFileMapping>();
  private String cluster_props_file_ = null;
  /**
   * Created lazily by getClusterClient and reset in initCommand, so a changed clusterpropsfile
   * takes effect.
   */
  private ExtendedClusterClientInterface client_ = null;

  /**
   * Clears the registered jobs and files, remembers the option clusterpropsfile and initialises
   * the command.
   */
  @Override
  public String initCommand(CommandLine command, Options parameters)
  {
    // Cleared before super.initCommand, because subclasses register their jobs inside it through
    // initializeCommandImplementation; clearing afterwards would lose them.
    jobs_.clear();
    job_files_.clear();
    client_ = null;
    cluster_props_file_ = command == null ? null : command.getOptionValue("clusterpropsfile");
    return super.initCommand(command, parameters);
  }

  /**
   * Submits the registered jobs, waits for them, checks their exit codes and fetches the
   * registered result files.
   */
  @Override
  protected String executeCommandImplementation(CommandLine command, Options parameters)
  {
    try
    {
      submitJobs(jobs_);
      // Polls every second until all jobs are done; this loop has no time limit.
      while(!checkForAllJobsDone(jobs_))
      {
        printMessage(".");
        Thread.sleep(1000);
      }
      // Exit codes are checked only after all jobs are done. Any mismatch ends the command before
      // any file is fetched.
      Map<String, String> messages = checkExitCodes(jobs_);
      if(!messages.isEmpty())
      {
        return String.join("; ", messages.values());
      }
    }
    catch(ClusterServiceException e)
    {
      return e.getExceptionMessage();
    }
    catch(ClusterJobException e)
    {
      return e.getExceptionMessage();
    }
    catch(InterruptedException e)
    {
      return "waiting for the cluster jobs was interrupted";
    }
    // Files are fetched only when every job ended with the expected code.
    return fetchAllRegisteredClusterJobFiles();
  }

  /**
   * Deletes the registered jobs from the cluster service and forgets them.
   */
  @Override
  public String cleanupCommand(CommandLine command, Options parameters)
  {
    try
    {
      // Reached only through cleanupCommand, which executeCommand calls after success with
      // autocleanup enabled; failed commands keep their jobs.
      if(!jobs_.isEmpty()) getClusterClient().deleteMultipleJobs(jobs_.values());
    }
    catch(ClusterServiceException e)
    {
      return e.getExceptionMessage();
    }
    // Reached only when deletion succeeded; after a failure the jobs stay registered and a later
    // cleanup tries them again.
    jobs_.clear();
    job_files_.clear();
    return null;
  }

  /**
   * @return a message for a job that ended with an unexpected exit code, or null for the generic
   *         message
   */
  protected String handleUnexpectedExitCode(String clustergui_jobname, String clusterservice_jobid, int code)
  {
    // Returning null selects the generic message with job name, job id and exit code.
    return null;
  }

  protected PipelineJobFactory getJobFactory()
  {
    return job_factory_;
  }

  /**
   * @return a new map holding the job's current parameters (e.g. presets of the job factory)
   */
  protected Map<String, ParameterValueInterface> initParameterMap(ClusterJobInterface job)
  {
    Map<String, ParameterValueInterface> parameter_map = new HashMap<String, ParameterValueInterface>();
    if(job != null)
    {
      for(Map.Entry<String, ?> parameter : job.getParameters().entrySet())
      {
        Object value = parameter.getValue();
        // Parameter values must be String or ParameterValueInterface; any other type fails this
        // cast.
        parameter_map.put(parameter.getKey(), value instanceof String ? new StringParameterValue((String)value) : (ParameterValueInterface)value);
      }
    }
    return parameter_map;
  }

  protected void setInputFileByName(CommandLine command, Map<String, ParameterValueInterface> parameter_map, ClusterJobInterface job, String option_name) throws IOException, ClusterJobException
  {
    setInputFileByName(command, parameter_map, job, option_name, option_name);
  }

  /**
   * Puts the file of the option into the map: a local file, or a file of another job given as
   * jcls://jobid/jobtype/input|output|result/name.
   */
  protected void setInputFileByName(CommandLine command, Map<String, ParameterValueInterface> parameter_map, ClusterJobInterface job, String option_name, String parameter_name) throws IOException, ClusterJobException
  {
    String value = command.getOptionValue(option_name);
    if(value == null)
    {
      // A missing input option is an error here, while addToParameterMap stores null instead.
      throw new IOException("input file option " + option_name + " not set");
    }
    // References to another job's file are passed on without a local file check.
    if(value.startsWith(ClusterClientHelper.JCLUSTER_SERVICE_PREFIX))
    {
      parameter_map.put(parameter_name, ClusterClientHelper.parseJobParameterFile(value));
      return;
    }
    File file = new File(value);
    String err = checkFileValidity(file);
    if(err != null)
    {
      throw new FileNotFoundException(err);
    }
    // Only the file name is sent as the parameter name; the local directory is not part of it.
    parameter_map.put(parameter_name, new DataHandlerParameterValue(file.getName(), new DataHandler(new FileDataSource(file))));
  }

  protected void addToParameterMap(CommandLine command, Map<String, ParameterValueInterface> parameter_map, String option_name) throws ClusterJobException
  {
    addToParameterMap(command, parameter_map, option_name, option_name);
  }

  /**
   * Puts the value of the option into the map (null for an option without a value).
   */
  protected void addToParameterMap(CommandLine command, Map<String, ParameterValueInterface> parameter_map, String option_name, String parameter_name) throws ClusterJobException
  {
    String value = command.getOptionValue(option_name);
    // An absent value is stored as null, the same form as a switch.
    parameter_map.put(parameter_name, value == null ? null : new StringParameterValue(value));
  }

  /**
   * Puts the switch into the map (a parameter without value).
   */
  protected void addSwitchToParameterMap(CommandLine command, Map<String, ParameterValueInterface> parameter_map, String switch_name) throws ClusterJobException
  {
    // A null value marks a parameter without a value.
    parameter_map.put(switch_name, null);
  }

  protected void registerClusterJob(String job_name, ClusterJobInterface job)
  {
    // Registering a name again replaces the earlier job under it.
    jobs_.put(job_name, job);
  }

  /**
   * Registers a file of a job to fetch to a local file (relative names go to the output
   * directory); a file without local name is skipped with a report warning.
   */
  protected void registerClusterJobFile(String job_name, String cluster_file_name, String local_file_name, JobFileMapping.JobFileType type)
  {
    if(local_file_name == null)
    {
      report_.addWarning("file " + cluster_file_name + " of cluster job " + job_name + " has no local name and is not fetched");
      return;
    }
    job_files_.put(Arrays.asList(job_name, cluster_file_name), new JobFileMapping(job_name, cluster_file_name, local_file_name, type));
  }

  protected void registerClusterJobFileUsingCommandOption(CommandLine command, String job_name, String cluster_file_name, String option_name, JobFileMapping.JobFileType type)
  {
    registerClusterJobFile(job_name, cluster_file_name, command.getOptionValue(option_name), type);
  }

  public Map<String, ClusterJobInterface> getAllRegisteredClusterJobs()
  {
    return jobs_;
  }

  public void submitJobs(Map<String, ClusterJobInterface> jobs) throws ClusterServiceException, ClusterJobException
  {
    for(Map.Entry<String, ClusterJobInterface> job : jobs.entrySet())
    {
      getClusterClient().submit(job.getValue());
      // Job ids appear in the report as "jobid.<name>". If a submit fails, the earlier jobs are
      // already submitted and the listeners are not fired.
      report_.getMetaInformation().put("jobid." + job.getKey(), job.getValue().getJobId());
    }
    report_.fireListeners();
  }

  public boolean checkForAllJobsDone(Map<String, ClusterJobInterface> jobs) throws ClusterServiceException
  {
    for(ClusterJobInterface job : jobs.values())
    {
      // Returns at the first unfinished job, so one round asks only until then.
      if(!getClusterClient().isJobDone(job)) return false;
    }
    return true;
  }

  /**
   * @return a message for each job whose exit code is not expected_exit_code, by the job's key
   */
  public Map<String, String> checkExitCodes(Map<String, ClusterJobInterface> jobs) throws ClusterServiceException
  {
    Map<String, String> messages = new LinkedHashMap<String, String>();
    for(Map.Entry<String, ClusterJobInterface> entry : jobs.entrySet())
    {
      ClusterJobInterface job = entry.getValue();
      int code = getClusterClient().getJobExitCode(job);
      // Subclasses may change expected_exit_code to accept a different code.
      if(code != expected_exit_code)
      {
        String message = handleUnexpectedExitCode(entry.getKey(), job.getJobId(), code);
        messages.put(entry.getKey(), message != null ? message : "Cluster job " + entry.getKey() + " (" + job.getJobId() + ") finished with exit code " + code);
      }
    }
    return messages;
  }

  /**
   * Fetches the registered output and result files of the jobs to their local files.
   *
   * @return null, or the error messages
   */
  public String fetchAllRegisteredClusterJobFiles()
  {
    List<String> errors = new ArrayList<String>();
    for(JobFileMapping mapping : job_files_.values())
    {
      File target = new File(mapping.getLocalFileName());
      // Relative local names resolve against the output directory; absolute names, or any name
      // without an output directory, are used as given.
      if(!target.isAbsolute() && getOutputDirectory() != null) target = new File(getOutputDirectory(), mapping.getLocalFileName());
      ClusterJobInterface job = jobs_.get(mapping.getJobName());
      try
      {
        // A mapping whose job name is not registered is reported as not found.
        DataHandler data_handler = job == null ? null : getClusterClient().getJobResultDataHandlerByName(job, mapping.getClusterFileName());
        if(data_handler == null)
        {
          errors.add("file " + mapping.getClusterFileName() + " of cluster job " + mapping.getJobName() + " not found");
          continue;
        }
        // Missing parent directories of the target are created.
        target.getAbsoluteFile().getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(target);
        try
        {
          data_handler.writeTo(out);
        }
        finally
        {
          // The stream is closed and the handler passed to deleteLocalPersistentDataHandler
          // whether or not writing succeeded.
          out.close();
          FileUtils.deleteLocalPersistentDataHandler(data_handler);
        }
      }
      catch(ClusterServiceException e)
      {
        errors.add(e.getExceptionMessage());
      }
      catch(IOException e)
      {
        errors.add("writing " + target + " failed: " + e.getMessage());
      }
    }
    // A failed file does not stop the others; all messages are joined with "; ".
    return errors.isEmpty() ? null : String.join("; ", errors);
  }

  protected ExtendedClusterClientInterface getClusterClient() throws ClusterServiceException
  {
    if(client_ == null)
    {
      client_ = ClusterClientHelper.getClusterClient(cluster_props_file_);
    }
    return client_;
  }
}
