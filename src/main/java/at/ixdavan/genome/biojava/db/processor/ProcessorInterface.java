package at.ixdavan.genome.biojava.db.processor;

import at.ixdavan.genome.biojava.db.DatabaseDefinitionInterface;
import at.ixdavan.genome.biojava.db.repository.DatabaseRepositoryInterface;
import at.ixdavan.genome.biojava.exception.ProcessingException;

/**
 * A processor run over the files of a database, e.g. an indexer. Implementations need a public
 * no-arg constructor.
 */
public interface ProcessorInterface
{
	/**
	 * Processes all files of the database, writing the output files.
	 */
	public void process(DatabaseRepositoryInterface repository, DatabaseDefinitionInterface database) throws ProcessingException;

	/**
	 * @return the paths of the output files of the database, present or not; never null
	 */
	public String[] getAllProcessorOutputFiles(DatabaseRepositoryInterface repository, DatabaseDefinitionInterface database) throws ProcessingException;

	/**
	 * @return the number of entries the processor found in the database, -1 if it counts none
	 */
	public long getAmountOfEntries(DatabaseRepositoryInterface repository, DatabaseDefinitionInterface database) throws ProcessingException;
}
