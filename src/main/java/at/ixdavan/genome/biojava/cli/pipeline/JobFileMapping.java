package at.ixdavan.genome.biojava.cli.pipeline;

/**
 * Maps a file of a cluster job to a local file.
 */
public class JobFileMapping
{
  /**
   * Kind of a job file: input, output or result file of the job.
   */
  public enum JobFileType { INPUT_FILE, OUTPUT_FILE, RESULT_FILE }

  private final String job_name_;
  private final String cluster_file_name_;
  private final String local_file_name_;
  private final JobFileType type_;

  public JobFileMapping(String job_name, String cluster_file_name, String local_file_name, JobFileType type)
  {
    job_name_ = job_name;
    cluster_file_name_ = cluster_file_name;
    local_file_name_ = local_file_name;
    type_ = type;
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

  public JobFileType getType()
  {
    return type_;
  }
}
