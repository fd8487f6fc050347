/* Stand-in for the interface of the same name in the maker's cluster service library. */
package at.ixdavan.genome.clusterservice.servicedefinition.parametervalues;

/**
 * Value of a cluster job parameter; a parameter with a null value is a switch.
 */
public interface ParameterValueInterface
{
}
