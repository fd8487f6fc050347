/*
 * Stand-in for FileUtils of the maker's cluster utils library (at.ixdavan.genome.cluster.utils),
 * which can't be had: only the member this project calls. The stand-in cluster service keeps its
 * jobs in a local folder and runs no tool: whoever plays the cluster (a person, a test) writes
 * each job's result files and its file "exitcode".
 */
package at.ixdavan.genome.cluster.utils;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

/**
 * Helpers for files handed back by the cluster service.
 */
public class FileUtils
{
  /**
   * Deletes the local copy behind a data handler that the cluster client handed back.
   */
  public static void deleteLocalPersistentDataHandler(DataHandler data_handler)
  {
    if(data_handler != null && data_handler.getDataSource() instanceof FileDataSource)
    {
      ((FileDataSource)data_handler.getDataSource()).getFile().delete();
    }
  }
}
