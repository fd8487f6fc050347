package at.ixdavan.genome.biojava.db.processor.definition;

/**
 * A processor defined in a repository: its name, its execution type (1 = java, 2 = system) and
 * what it runs.
 */
public interface ProcessorDefinitionInterface
{
	/**
	 * A repository allows each name only once, and databases are assigned processors by name.
	 */
	public String getName();

	public void setName(String name);

	/**
	 * @return 1 for java, 2 for system processors
	 */
	public int getExecutionType();

	/**
	 * @return the class name (java) or the command line (system) of the processor
	 */
	public String getExecutable();

	public void setExecutable(String executable);
}
