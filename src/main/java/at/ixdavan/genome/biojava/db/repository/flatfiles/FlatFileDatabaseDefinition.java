/*
 * In-memory definition of one database version: name and version identify it, while its file list,
 * ordered parsing rules and assigned processors are mutable collections.
 * FlatFileDatabaseRepository fills them when loading and reads them when saving. The getters hand
 * out the live collections, so callers can change the definition by adding to them directly.
 */
package at.ixdavan.genome.biojava.db.repository.flatfiles;

import at.ixdavan.genome.biojava.db.DatabaseDefinitionInterface;
import at.ixdavan.genome.biojava.db.processor.definition.ProcessorDefinitionInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A database as loaded from a flat-file repository.
 */
public class FlatFileDatabaseDefinition implements DatabaseDefinitionInterface
{
	private String name_;
	private String version_;
	private ArrayList<File> files_ = new ArrayList<File>();
	/**
	 * LinkedHashMap keeps rules in insertion order, so saving writes them back in the order they
	 * were read or added; a repeated key replaces the value but keeps its first position.
	 */
	private LinkedHashMap<String, String> parsing_rules_ = new LinkedHashMap<String, String>();
	private ArrayList<ProcessorDefinitionInterface> processors_ = new ArrayList<ProcessorDefinitionInterface>();

	public FlatFileDatabaseDefinition(String name, String version)
	{
		name_ = name;
		version_ = version;
	}

	public String getName()
	{
		return name_;
	}

	public String getVersion()
	{
		return version_;
	}

	public String getDisplayName()
	{
		// Example: name db and version 2 give "db 2"; toString and repository error messages use
		// this text.
		return name_ + " " + version_;
	}

	public ArrayList<File> getAllDatabaseFiles()
	{
		// The live list is returned; addDatabaseFile appends to it directly.
		return files_;
	}

	public LinkedHashMap<String, String> getAllParsingRules()
	{
		return parsing_rules_;
	}

	public void addParsingRule(String key, String value)
	{
		parsing_rules_.put(key, value);
	}

	public ArrayList<ProcessorDefinitionInterface> getAllDatabaseProcessorDefinitions()
	{
		return processors_;
	}

	/**
	 * Processor names are unique per database: a later definition with an already assigned name is
	 * ignored silently and the first one kept, so repeated names in processors.txt collapse to
	 * one.
	 */
	public void addDatabaseProcessorDefinition(ProcessorDefinitionInterface processor)
	{
		for (ProcessorDefinitionInterface assigned : processors_)
		{
			if (assigned.getName().equals(processor.getName())) return;
		}
		processors_.add(processor);
	}

	@Override
	public String toString()
	{
		return getDisplayName();
	}
}
