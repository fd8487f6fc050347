package at.ixdavan.genome.biojava.db.processor.definition;

/**
 * A processor run as a java class implementing ProcessorInterface; the executable is its class name.
 */
public class JavaProcessorDefinition extends AbstractProcessorDefinition
{
	public int getExecutionType()
	{
		// Code 1 maps to "java" in ProcessorDefinitionFactory.EXECUTION_TYPES.
		return 1;
	}
}
