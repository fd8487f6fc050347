/* Stand-in for the parameter value of the maker's cluster service library for a local input file. */
package at.ixdavan.genome.clusterservice.servicedefinition.parametervalues;

import javax.activation.DataHandler;

/**
 * A local input file, uploaded with the job under its file name.
 */
public class DataHandlerParameterValue implements ParameterValueInterface
{
  private final String file_name_;
  private final DataHandler data_;

  public DataHandlerParameterValue(String file_name, DataHandler data)
  {
    file_name_ = file_name;
    data_ = data;
  }

  public String getFileName()
  {
    return file_name_;
  }

  public DataHandler getDataHandler()
  {
    return data_;
  }
}
