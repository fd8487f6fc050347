/* Stand-in for the parameter value of the same name in the maker's cluster service library. */
package at.ixdavan.genome.clusterservice.servicedefinition.parametervalues;

/**
 * A plain text parameter value.
 */
public class StringParameterValue implements ParameterValueInterface
{
  private final String value_;

  public StringParameterValue(String value)
  {
    value_ = value;
  }

  public String getValue()
  {
    return value_;
  }
}
