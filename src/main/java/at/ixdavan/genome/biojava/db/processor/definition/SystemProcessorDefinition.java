package at.ixdavan.genome.biojava.db.processor.definition;

/**
 * A processor run as a system command, once per database file with the file's path appended.
 */
public class SystemProcessorDefinition extends AbstractProcessorDefinition
{
	public int getExecutionType()
	{
		// Code 2 makes ProcessorFactory wrap the executable in a command runner instead of loading
		// a class.
		return 2;
	}
}
