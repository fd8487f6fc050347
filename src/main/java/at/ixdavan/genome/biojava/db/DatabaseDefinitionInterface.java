package at.ixdavan.genome.biojava.db;

import at.ixdavan.genome.biojava.db.processor.definition.ProcessorDefinitionInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A database of a repository: a name and version, its fasta files, its parsing rules and the
 * processors assigned to it.
 */
public interface DatabaseDefinitionInterface
{
	/**
	 * Name and version together are the key a repository looks a database up by, so two databases
	 * may share a name if their versions differ.
	 */
	public String getName();

	public String getVersion();

	/**
	 * @return name and version, e.g. "uniprot 2013_01"
	 */
	public String getDisplayName();

	/**
	 * @return the fasta files of the database, in the order they were added
	 */
	public ArrayList<File> getAllDatabaseFiles();

	/**
	 * @return the parsing rules in the order they were defined
	 */
	public LinkedHashMap<String, String> getAllParsingRules();

	/**
	 * Adds a rule, replacing one with the same key.
	 */
	public void addParsingRule(String key, String value);

	/**
	 * @return the assigned processors in assignment order
	 */
	public ArrayList<ProcessorDefinitionInterface> getAllDatabaseProcessorDefinitions();

	/**
	 * Assigns a processor; one already assigned under that name is kept.
	 */
	public void addDatabaseProcessorDefinition(ProcessorDefinitionInterface processor);
}
