package at.ixdavan.genome.biojava.cli.pipeline;

/**
 * Maps a file of a cluster job to a local file.
 */
public class JobFileMapping
{
  /**
   * Kind of a job file: a result file of the job.
   */
  public enum JobFileType { RESULT_FILE }

  /**
   * All three names are fixed at construction and returned as given, with no check for null or
   * empty values.
   */
  private final String job_name_;
  private final String cluster_file_name_;
  private final String local_file_name_;

  public JobFileMapping(String job_name, String cluster_file_name, String local_file_name, JobFileType type)
  {
    job_name_ = job_name;
    cluster_file_name_ = cluster_file_name;
    local_file_name_ = local_file_name;
  }

  public String getJobName()
  {
    return job_name_;
  }

  public String getClusterFileName()
  {
    return cluster_file_name_;
  }

  public String getLocalFileName()
  {
    return local_file_name_;
  }
}
