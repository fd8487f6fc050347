package at.ixdavan.genome.biojava.db.repository;

import at.ixdavan.genome.biojava.db.DatabaseDefinitionInterface;
import at.ixdavan.genome.biojava.db.processor.definition.ProcessorDefinitionInterface;
import at.ixdavan.genome.biojava.exception.RepositoryManagementException;

import java.io.File;
import java.util.ArrayList;

/**
 * A repository of sequence databases (by name and version) and of the processors defined for them.
 */
public interface DatabaseRepositoryInterface
{
	/**
	 * Creates an empty repository; an existing one is left as it is.
	 */
	public void initRepository() throws RepositoryManagementException;

	/**
	 * Adds a database holding a copy of the fasta file.
	 */
	public DatabaseDefinitionInterface addDatabase(String name, String version, File fasta_file) throws RepositoryManagementException;

	/**
	 * Adds a copy of another fasta file to the database.
	 */
	public void addDatabaseFile(DatabaseDefinitionInterface database, File fasta_file) throws RepositoryManagementException;

	/**
	 * @return the database, null if the repository has none of that name and version
	 */
	public DatabaseDefinitionInterface getDatabaseDefinitionByNameAndVersion(String name, String version) throws RepositoryManagementException;

	/**
	 * @return all databases, sorted by name and version
	 */
	public ArrayList<DatabaseDefinitionInterface> getAllDatabaseDefinitions() throws RepositoryManagementException;

	/**
	 * Stores the files, parsing rules and processors of the database.
	 */
	public void saveDatabase(DatabaseDefinitionInterface database) throws RepositoryManagementException;

	/**
	 * Removes the database with its files.
	 */
	public void deleteDatabase(DatabaseDefinitionInterface database) throws RepositoryManagementException;

	/**
	 * Runs the processors of the database in the order they were assigned.
	 */
	public void processDatabase(DatabaseDefinitionInterface database) throws RepositoryManagementException;

	/**
	 * @return null if the files of the database and of its processors are in place, else the first problem
	 */
	public String checkDatabase(DatabaseDefinitionInterface database) throws RepositoryManagementException;

	/**
	 * Defines a new processor; its name must not be defined yet.
	 */
	public void saveProcessorDefinition(ProcessorDefinitionInterface processor) throws RepositoryManagementException;

	/**
	 * Removes the processor with the name and execution type of the given one.
	 */
	public void deleteProcessorDefinition(ProcessorDefinitionInterface processor) throws RepositoryManagementException;

	/**
	 * Returns every processor defined in the repository, whether or not a database has it
	 * assigned. getProcessorDefinition finds one by name alone, while deleteProcessorDefinition
	 * also matches its execution type.
	 */
	public ArrayList<ProcessorDefinitionInterface> getAllProcessorDefinitions() throws RepositoryManagementException;

	/**
	 * @return the processor of that name, null if there is none
	 */
	public ProcessorDefinitionInterface getProcessorDefinition(String name) throws RepositoryManagementException;
}
