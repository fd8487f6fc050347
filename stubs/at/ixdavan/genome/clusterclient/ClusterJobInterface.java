/* Stand-in for the interface of the same name in the maker's cluster client library. */
package at.ixdavan.genome.clusterclient;

import java.util.Map;

import at.ixdavan.genome.clusterclient.exception.ClusterJobException;

/**
 * A job of the cluster service: its type, its parameters and, once submitted, its id.
 */
public interface ClusterJobInterface
{
  /**
   * @return the id given by the service on submit, or null
   */
  public String getJobId();

  public String getJobType();

  /**
   * @return the parameters; a null value is a switch
   */
  public Map<String, ?> getParameters();

  /**
   * @param parameters values are text, a ParameterValueInterface or null (a switch)
   */
  public void setParameters(Map<String, ?> parameters) throws ClusterJobException;
}
