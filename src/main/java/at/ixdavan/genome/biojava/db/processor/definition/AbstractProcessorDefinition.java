package at.ixdavan.genome.biojava.db.processor.definition;

/**
 * Name and executable of a processor definition.
 */
public abstract class AbstractProcessorDefinition implements ProcessorDefinitionInterface
{
	private String name_;
	private String executable_;

	public String getName()
	{
		return name_;
	}

	public void setName(String name)
	{
		name_ = name;
	}

	public String getExecutable()
	{
		return executable_;
	}

	public void setExecutable(String executable)
	{
		executable_ = executable;
	}

	/**
	 * @return name, execution type (java or system) and executable, separated by tabs
	 */
	@Override
	public String toString()
	{
		// The execution type code indexes EXECUTION_TYPES, so it must be 1 or 2; index 0 holds
		// null.
		return name_ + "\t" + ProcessorDefinitionFactory.EXECUTION_TYPES[getExecutionType()] + "\t" + executable_;
	}
}
