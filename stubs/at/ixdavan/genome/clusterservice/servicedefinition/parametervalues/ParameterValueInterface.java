/*
 * Stand-in for the parameter value of the same name in the maker's cluster service library, which
 * can't be had. The stand-in cluster service keeps its jobs in a local folder and runs no tool:
 * whoever plays the cluster (a person, a test) writes each job's result files and its "exitcode".
 */
package at.ixdavan.genome.clusterservice.servicedefinition.parametervalues;

/**
 * Value of a cluster job parameter; a parameter with a null value is a switch.
 */
public interface ParameterValueInterface
{
}
