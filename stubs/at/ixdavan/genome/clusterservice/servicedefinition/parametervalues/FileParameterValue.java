/* Stand-in for the parameter value of the same name in the maker's cluster service library. */
package at.ixdavan.genome.clusterservice.servicedefinition.parametervalues;

/**
 * A file of another cluster job, used as input; its kind (5 an input file of that job, 6 an output
 * or result file) is not kept.
 */
public class FileParameterValue implements ParameterValueInterface
{
  private final String job_id_;
  private final String file_name_;

  public FileParameterValue(String job_id, String file_name, int kind)
  {
    job_id_ = job_id;
    file_name_ = file_name;
  }

  public String getJobId()
  {
    return job_id_;
  }

  public String getFileName()
  {
    return file_name_;
  }
}
