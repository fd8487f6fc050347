/*
 * Stand-in for the class of the same name in the maker's cluster client library, which can't be
 * had. The stand-in cluster service keeps its jobs in a local folder and runs no tool: whoever
 * plays the cluster (a person, a test) writes each job's result files and its file "exitcode".
 */
package at.ixdavan.genome.clusterclient;

import java.util.HashMap;
import java.util.Map;

import at.ixdavan.genome.clusterclient.exception.ClusterJobException;
import at.ixdavan.genome.clusterservice.servicedefinition.parametervalues.ParameterValueInterface;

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
    for(Map.Entry<String, ?> parameter : parameters.entrySet())
    {
      Object value = parameter.getValue();
      if(value != null && !(value instanceof String) && !(value instanceof ParameterValueInterface))
      {
        throw new ClusterJobException("parameter " + parameter.getKey() + " has no valid value: " + value);
      }
    }
    parameters_ = new HashMap<String, Object>(parameters);
  }
}
