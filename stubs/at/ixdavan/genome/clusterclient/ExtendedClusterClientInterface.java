/* Stand-in for the interface of the same name in the maker's cluster client library. */
package at.ixdavan.genome.clusterclient;

import java.util.Collection;

import javax.activation.DataHandler;

import at.ixdavan.genome.clusterclient.exception.ClusterJobException;
import at.ixdavan.genome.clusterclient.exception.ClusterServiceException;

/**
 * Client of the cluster service: submits jobs, tells when they are done and hands back their
 * results.
 */
public interface ExtendedClusterClientInterface
{
  /**
   * Submits the job and gives it its id.
   */
  public void submit(ClusterJobInterface job) throws ClusterServiceException, ClusterJobException;

  public boolean isJobDone(ClusterJobInterface job) throws ClusterServiceException;

  /**
   * @return the exit code of a job that is done
   */
  public int getJobExitCode(ClusterJobInterface job) throws ClusterServiceException;

  /**
   * @return a local copy of the job's result of that name (delete it with
   *         cluster.utils.FileUtils.deleteLocalPersistentDataHandler), or null if there is none
   */
  public DataHandler getJobResultDataHandlerByName(ClusterJobInterface job, String name) throws ClusterServiceException;

  public void deleteJob(ClusterJobInterface job) throws ClusterServiceException;

  public void deleteMultipleJobs(Collection<ClusterJobInterface> jobs) throws ClusterServiceException;
}
