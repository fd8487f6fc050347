/*
 * Stand-in for the parameter value of the same name in the maker's cluster service library, which
 * can't be had. The stand-in cluster service keeps its jobs in a local folder and runs no tool:
 * whoever plays the cluster (a person, a test) writes each job's result files and its "exitcode".
 */
package at.ixdavan.genome.clusterservice.servicedefinition.parametervalues;

/**
 * A file of another cluster job, used as input: kind 5 is an input file of that job, kind 6 an
 * output or result file.
 */
public class FileParameterValue implements ParameterValueInterface
{
  private final String job_id_;
  private final String file_name_;
  private final int kind_;

  public FileParameterValue(String job_id, String file_name, int kind)
  {
    job_id_ = job_id;
    file_name_ = file_name;
    kind_ = kind;
  }

  public String getJobId()
  {
    return job_id_;
  }

  public String getFileName()
  {
    return file_name_;
  }

  public int getKind()
  {
    return kind_;
  }
}
