/* Stand-in for FileUtils of the maker's cluster utils library: the one member called here. */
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
