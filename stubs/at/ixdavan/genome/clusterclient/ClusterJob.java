/* Stand-in for the class of the same name in the maker's cluster client library. */
package at.ixdavan.genome.clusterclient;

import java.util.HashMap;
import java.util.Map;

import at.ixdavan.genome.clusterclient.exception.ClusterJobException;

/**
 * A cluster job held in memory.
 */
public class ClusterJob implements ClusterJobInterface
{
  private String job_id_ = null;
  private String job_type_ = null;
  private Map<String, Object> parameters_ = new HashMap<String, Object>();

  public String getJobId()
  {
    return job_id_;
  }

  public void setJobId(String job_id)
  {
    job_id_ = job_id;
  }

  public String getJobType()
  {
    return job_type_;
  }

  public void setJobType(String job_type)
  {
    job_type_ = job_type;
  }

  public Map<String, ?> getParameters()
  {
    return parameters_;
  }

  public void setParameters(Map<String, ?> parameters) throws ClusterJobException
  {
    parameters_ = new HashMap<String, Object>(parameters);
  }
}
