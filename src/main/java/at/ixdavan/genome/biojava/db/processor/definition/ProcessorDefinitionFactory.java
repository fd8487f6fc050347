package at.ixdavan.genome.biojava.db.processor.definition;

/**
 * Creates processor definitions by execution type.
 */
public class ProcessorDefinitionFactory
{
	/**
	 * Names of the execution types, indexed by their codes.
	 */
	public static final String[] EXECUTION_TYPES = { null, "java", "system" };

	/**
	 * @return the code of an execution type name (1 = java, 2 = system), -1 if unknown
	 */
	public static int getExecType(String name)
	{
		// Matching is exact and case-sensitive, so "Java" gives -1; null also gives -1.
		return "java".equals(name) ? 1 : "system".equals(name) ? 2 : -1;
	}

	/**
	 * @return a new, empty definition of the type (1 = java, 2 = system), null for other codes
	 */
	public static ProcessorDefinitionInterface getInstanceFromExecType(int exec_type)
	{
		if (exec_type == 1) return new JavaProcessorDefinition();
		if (exec_type == 2) return new SystemProcessorDefinition();
		// Callers must handle null, e.g. when passing on a -1 from getExecType.
		return null;
	}
}
