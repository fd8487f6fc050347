/*
 * Stand-in for the class of the same name in the maker's cluster client library, which can't be
 * had. The real service commands other machines; this stand-in keeps its jobs in a local folder
 * and runs no tool: whoever plays the cluster (a person, a test) writes each job's result files
 * and its file "exitcode".
 */
package at.ixdavan.genome.clusterclient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import at.ixdavan.genome.clusterclient.exception.ClusterJobException;
import at.ixdavan.genome.clusterclient.exception.ClusterServiceException;
import at.ixdavan.genome.clusterservice.servicedefinition.parametervalues.DataHandlerParameterValue;
import at.ixdavan.genome.clusterservice.servicedefinition.parametervalues.FileParameterValue;
import at.ixdavan.genome.clusterservice.servicedefinition.parametervalues.StringParameterValue;

/**
 * Creates cluster clients.
 */
public class ClusterClientFactory
{
  /**
   * @param url a file: URL naming the local folder that holds the jobs; user and password are
   *          not checked
   */
  public ExtendedClusterClientInterface getExtendedInstance(String user, String password, URL url) throws ClusterServiceException
  {
    if(url == null || !"file".equals(url.getProtocol()))
    {
      throw new ClusterServiceException("cluster service url must be a file: URL of a local folder, not " + url);
    }
    File folder = new File(url.getPath());
    folder.mkdirs();
    if(!folder.isDirectory())
    {
      throw new ClusterServiceException("cluster service folder " + folder + " is not a directory");
    }
    return new LocalFolderClient(folder);
  }

  /**
   * Keeps each job in a folder of its own, named by its id, holding parameters.txt (line
   * "type=TYPE", then one line "name=value" per parameter, or "name" for a switch; written last)
   * and copies of its input files. The job is done when the folder holds a non-empty file
   * "exitcode"; a result named N is the file N of the folder.
   */
  private static class LocalFolderClient implements ExtendedClusterClientInterface
  {
    private final File folder_;

    LocalFolderClient(File folder)
    {
      folder_ = folder;
    }

    public void submit(ClusterJobInterface job) throws ClusterServiceException, ClusterJobException
    {
      try
      {
        File job_folder = Files.createTempDirectory(folder_.toPath(), "job").toFile();
        ((ClusterJob)job).setJobId(job_folder.getName());
        StringBuilder text = new StringBuilder("type=").append(job.getJobType()).append('\n');

        for(Map.Entry<String, ?> parameter : new TreeMap<String, Object>(job.getParameters()).entrySet())
        {
          Object value = parameter.getValue();
          text.append(parameter.getKey());
          if(value instanceof DataHandlerParameterValue)
          {
            DataHandlerParameterValue file = (DataHandlerParameterValue)value;
            File copy = new File(job_folder, file.getFileName());
            InputStream in = file.getDataHandler().getInputStream();
            try
            {
              Files.copy(in, copy.toPath());
            }
            finally
            {
              in.close();
            }
            value = file.getFileName();
          }
          else if(value instanceof FileParameterValue)
          {
            value = "../" + ((FileParameterValue)value).getJobId() + "/" + ((FileParameterValue)value).getFileName();
          }
          else if(value instanceof StringParameterValue)
          {
            value = ((StringParameterValue)value).getValue();
          }
          text.append(value == null ? "" : "=" + value).append('\n');
        }

        File parameters = new File(job_folder, "parameters.tmp");
        Files.write(parameters.toPath(), text.toString().getBytes("UTF-8"));
        Files.move(parameters.toPath(), new File(job_folder, "parameters.txt").toPath(), StandardCopyOption.ATOMIC_MOVE);
      }
      catch(IOException e)
      {
        throw new ClusterServiceException("submitting job of type " + job.getJobType() + " failed", e);
      }
    }

    public boolean isJobDone(ClusterJobInterface job) throws ClusterServiceException
    {
      return new File(getJobFolder(job), "exitcode").length() > 0;
    }

    public int getJobExitCode(ClusterJobInterface job) throws ClusterServiceException
    {
      File exitcode = new File(getJobFolder(job), "exitcode");
      try
      {
        return Integer.parseInt(new String(Files.readAllBytes(exitcode.toPath()), "UTF-8").trim());
      }
      catch(IOException | NumberFormatException e)
      {
        throw new ClusterServiceException("no exit code in " + exitcode, e);
      }
    }

    public DataHandler getJobResultDataHandlerByName(ClusterJobInterface job, String name) throws ClusterServiceException
    {
      File result = new File(getJobFolder(job), name);
      if(!result.isFile()) return null;
      try
      {
        File copy = File.createTempFile("clusterresult", null);
        Files.copy(result.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return new DataHandler(new FileDataSource(copy));
      }
      catch(IOException e)
      {
        throw new ClusterServiceException("reading result " + result + " failed", e);
      }
    }

    public void deleteJob(ClusterJobInterface job) throws ClusterServiceException
    {
      File job_folder = getJobFolder(job);
      for(File file : job_folder.listFiles())
      {
        file.delete();
      }
      if(!job_folder.delete())
      {
        throw new ClusterServiceException("deleting job folder " + job_folder + " failed");
      }
    }

    public void deleteMultipleJobs(Collection<ClusterJobInterface> jobs) throws ClusterServiceException
    {
      for(ClusterJobInterface job : jobs)
      {
        deleteJob(job);
      }
    }

    private File getJobFolder(ClusterJobInterface job) throws ClusterServiceException
    {
      File job_folder = new File(folder_, String.valueOf(job.getJobId()));
      if(job.getJobId() == null || !job_folder.isDirectory())
      {
        throw new ClusterServiceException("no job " + job.getJobId() + " in " + folder_);
      }
      return job_folder;
    }
  }
}
