/*
 * Stores databases and processor definitions as plain text files under a root directory, reading
 * them afresh on each lookup. Loading a database rebuilds a FlatFileDatabaseDefinition from its
 * files.txt, parsingrules.txt and processors.txt, resolving processor names against the root
 * processors.txt; saveDatabase writes those three files back. Lookups first check for the
 * repository.txt marker that initRepository writes, so an uninitialized root fails with a
 * RepositoryManagementException. Processors run through ProcessorFactory, one per assigned
 * definition, in the database's order.
 */
package at.ixdavan.genome.biojava.db.repository.flatfiles;

import at.ixdavan.genome.biojava.db.DatabaseDefinitionInterface;
import at.ixdavan.genome.biojava.db.processor.ProcessorFactory;
import at.ixdavan.genome.biojava.db.processor.definition.ProcessorDefinitionFactory;
import at.ixdavan.genome.biojava.db.processor.definition.ProcessorDefinitionInterface;
import at.ixdavan.genome.biojava.db.repository.DatabaseRepositoryInterface;
import at.ixdavan.genome.biojava.exception.ProcessingException;
import at.ixdavan.genome.biojava.exception.ProcessorCreationException;
import at.ixdavan.genome.biojava.exception.RepositoryManagementException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Repository in a directory holding repository.txt (marker), processors.txt (one processor a line:
 * name, java or system, class name or command, separated by tabs) and databases/NAME/VERSION/ with
 * files.txt (names of the fasta files, in add order), parsingrules.txt (key=value lines),
 * processors.txt (names of the assigned processors) and files/ (copies of the fasta files and
 * the processors' output).
 */
public class FlatFileDatabaseRepository implements DatabaseRepositoryInterface
{
	private static final String FILES = "files.txt";
	private static final String RULES = "parsingrules.txt";
	/**
	 * The same name is used for the root list of definitions (tab-separated lines) and for each
	 * database's list of assigned processor names.
	 */
	private static final String PROCESSORS = "processors.txt";

	/**
	 * Not checked at construction; the path matters only once a method touches it.
	 */
	private File root_;

	public FlatFileDatabaseRepository(String repository_path)
	{
		root_ = new File(repository_path);
	}

	/**
	 * The marker is written last, so a failure while creating databases/ or the empty
	 * processors.txt leaves the root uninitialized and a rerun tries again. An existing marker
	 * makes the call do nothing, leaving processors.txt as it is.
	 */
	public void initRepository() throws RepositoryManagementException
	{
		File marker = new File(root_, "repository.txt");
		if (marker.exists()) return;
		new File(root_, "databases").mkdirs();
		writeLines(new File(root_, PROCESSORS), new ArrayList<String>());
		writeLines(marker, Arrays.asList("flatfile-repository 1"));
	}

	/**
	 * The duplicate check also runs checkRepository, so an uninitialized root is refused here.
	 * Copying the first file saves the database, and only then does it exist for lookups.
	 */
	public DatabaseDefinitionInterface addDatabase(String name, String version, File fasta_file) throws RepositoryManagementException
	{
		if (getDatabaseDefinitionByNameAndVersion(name, version) != null)
		{
			throw new RepositoryManagementException("database " + name + " " + version + " already exists");
		}
		FlatFileDatabaseDefinition database = new FlatFileDatabaseDefinition(name, version);
		new File(getDirectory(database), "files").mkdirs();
		addDatabaseFile(database, fasta_file);
		return database;
	}

	public void addDatabaseFile(DatabaseDefinitionInterface database, File fasta_file) throws RepositoryManagementException
	{
		// The copy keeps the source's file name; Files.copy without options fails on an existing
		// target, which is reported as a RepositoryManagementException.
		File copy = new File(getDirectory(database), "files/" + fasta_file.getName());
		try
		{
			Files.copy(fasta_file.toPath(), copy.toPath());
		}
		catch (IOException e)
		{
			throw new RepositoryManagementException("can't add " + fasta_file + " to database " + database + ": " + e);
		}
		// The list and the text files change only after a successful copy; the absolute path
		// matches what loading builds.
		database.getAllDatabaseFiles().add(copy.getAbsoluteFile());
		saveDatabase(database);
	}

	public DatabaseDefinitionInterface getDatabaseDefinitionByNameAndVersion(String name, String version) throws RepositoryManagementException
	{
		checkRepository();
		FlatFileDatabaseDefinition database = new FlatFileDatabaseDefinition(name, version);
		File directory = getDirectory(database);
		// files.txt decides whether the database exists; a directory without it gives null, not an
		// exception.
		if (!new File(directory, FILES).exists()) return null;

		for (String file : readLines(new File(directory, FILES)))
		{
			database.getAllDatabaseFiles().add(new File(directory, "files/" + file).getAbsoluteFile());
		}
		// Once files.txt exists, parsingrules.txt and processors.txt must exist too, or readLines
		// throws.
		for (String rule : readLines(new File(directory, RULES)))
		{
			// The split is at the first '=' only, so a value may contain '=': the line a=b=c gives
			// key a and value b=c.
			String[] key_value = rule.split("=", 2);
			database.addParsingRule(key_value[0], key_value[1]);
		}
		for (String name_of_processor : readLines(new File(directory, PROCESSORS)))
		{
			// processors removed from the repository drop out of the database
			ProcessorDefinitionInterface processor = getProcessorDefinition(name_of_processor);
			if (processor != null) database.addDatabaseProcessorDefinition(processor);
		}
		return database;
	}

	/**
	 * Walks databases/NAME/VERSION in sorted order; version directories without files.txt are
	 * skipped.
	 */
	public ArrayList<DatabaseDefinitionInterface> getAllDatabaseDefinitions() throws RepositoryManagementException
	{
		checkRepository();
		ArrayList<DatabaseDefinitionInterface> databases = new ArrayList<DatabaseDefinitionInterface>();
		// A plain file under databases/ lists as having no versions, because list returns an empty
		// array for it.
		for (File name : list(new File(root_, "databases")))
		{
			for (File version : list(name))
			{
				DatabaseDefinitionInterface database = getDatabaseDefinitionByNameAndVersion(name.getName(), version.getName());
				if (database != null) databases.add(database);
			}
		}
		return databases;
	}

	/**
	 * Only file names are stored, and loading rebuilds their paths under files/. files.txt is
	 * written last, so for a new database a failure before it leaves the database invisible to
	 * lookups.
	 */
	public void saveDatabase(DatabaseDefinitionInterface database) throws RepositoryManagementException
	{
		ArrayList<String> files = new ArrayList<String>();
		for (File file : database.getAllDatabaseFiles())
		{
			files.add(file.getName());
		}
		ArrayList<String> rules = new ArrayList<String>();
		for (Map.Entry<String, String> rule : database.getAllParsingRules().entrySet())
		{
			rules.add(rule.getKey() + "=" + rule.getValue());
		}
		ArrayList<String> processors = new ArrayList<String>();
		for (ProcessorDefinitionInterface processor : database.getAllDatabaseProcessorDefinitions())
		{
			processors.add(processor.getName());
		}
		File directory = getDirectory(database);
		writeLines(new File(directory, RULES), rules);
		writeLines(new File(directory, PROCESSORS), processors);
		writeLines(new File(directory, FILES), files);
	}

	/**
	 * Null is what the lookup returns for an unknown name and version, so it is refused with a
	 * message.
	 */
	public void deleteDatabase(DatabaseDefinitionInterface database) throws RepositoryManagementException
	{
		if (database == null) throw new RepositoryManagementException("database and version don't specify a valid database");
		File directory = getDirectory(database);
		delete(directory);
		// the name's directory goes with its last version
		directory.getParentFile().delete();
	}

	/**
	 * Runs the processors in assignment order and stops at the first failure, so later processors
	 * are skipped; the message is rethrown as a RepositoryManagementException.
	 */
	public void processDatabase(DatabaseDefinitionInterface database) throws RepositoryManagementException
	{
		for (ProcessorDefinitionInterface processor : database.getAllDatabaseProcessorDefinitions())
		{
			try
			{
				ProcessorFactory.getInstance(processor).process(this, database);
			}
			catch (ProcessorCreationException | ProcessingException e)
			{
				throw new RepositoryManagementException(e.getMessage());
			}
		}
	}

	/**
	 * Returns null if every file is readable and every output file of every processor exists;
	 * otherwise the first problem found, with files checked before outputs. Failures come back as
	 * text, not thrown.
	 */
	public String checkDatabase(DatabaseDefinitionInterface database)
	{
		for (File file : database.getAllDatabaseFiles())
		{
			if (!file.canRead()) return file + " is missing or unreadable";
		}
		for (ProcessorDefinitionInterface processor : database.getAllDatabaseProcessorDefinitions())
		{
			try
			{
				for (String output : ProcessorFactory.getInstance(processor).getAllProcessorOutputFiles(this, database))
				{
					if (!new File(output).exists()) return output + " of processor " + processor.getName() + " is missing";
				}
			}
			catch (ProcessorCreationException | ProcessingException e)
			{
				return e.getMessage();
			}
		}
		return null;
	}

	/**
	 * Names are unique across execution types, since getProcessorDefinition matches by name only.
	 * The list is read, extended and rewritten whole, so the new definition goes last.
	 */
	public void saveProcessorDefinition(ProcessorDefinitionInterface processor) throws RepositoryManagementException
	{
		if (getProcessorDefinition(processor.getName()) != null)
		{
			throw new RepositoryManagementException("processor " + processor.getName() + " is already defined");
		}
		ArrayList<ProcessorDefinitionInterface> processors = getAllProcessorDefinitions();
		processors.add(processor);
		saveProcessorDefinitions(processors);
	}

	/**
	 * Databases keep the removed name in their processors.txt; loading drops it as unknown.
	 */
	public void deleteProcessorDefinition(ProcessorDefinitionInterface processor) throws RepositoryManagementException
	{
		ArrayList<ProcessorDefinitionInterface> processors = getAllProcessorDefinitions();
		for (ProcessorDefinitionInterface defined : processors)
		{
			if (defined.getName().equals(processor.getName()) && defined.getExecutionType() == processor.getExecutionType())
			{
				// Returning right after the removal keeps the loop from advancing its iterator
				// over the changed list.
				processors.remove(defined);
				saveProcessorDefinitions(processors);
				return;
			}
		}
		throw new RepositoryManagementException("no processor " + processor.getName() + " of that execution type defined");
	}

	public ArrayList<ProcessorDefinitionInterface> getAllProcessorDefinitions() throws RepositoryManagementException
	{
		checkRepository();
		ArrayList<ProcessorDefinitionInterface> processors = new ArrayList<ProcessorDefinitionInterface>();
		for (String line : readLines(new File(root_, PROCESSORS)))
		{
			// Limit 3 keeps tabs inside the third field: name TAB system TAB cmd TAB arg gives the
			// executable "cmd TAB arg".
			String[] fields = line.split("\t", 3);
			// The type text is mapped to a fresh definition of that execution type, which is then
			// named and given its executable.
			ProcessorDefinitionInterface processor = ProcessorDefinitionFactory.getInstanceFromExecType(ProcessorDefinitionFactory.getExecType(fields[1]));
			processor.setName(fields[0]);
			processor.setExecutable(fields[2]);
			processors.add(processor);
		}
		return processors;
	}

	/**
	 * Re-reads processors.txt on each call; null means no definition has the name.
	 */
	public ProcessorDefinitionInterface getProcessorDefinition(String name) throws RepositoryManagementException
	{
		for (ProcessorDefinitionInterface processor : getAllProcessorDefinitions())
		{
			if (processor.getName().equals(name)) return processor;
		}
		return null;
	}

	/**
	 * Overwrites the whole root processors.txt with the given list, in list order.
	 */
	private void saveProcessorDefinitions(ArrayList<ProcessorDefinitionInterface> processors) throws RepositoryManagementException
	{
		ArrayList<String> lines = new ArrayList<String>();
		for (ProcessorDefinitionInterface processor : processors)
		{
			// name, execution type and executable, tab separated
			lines.add(processor.toString());
		}
		writeLines(new File(root_, PROCESSORS), lines);
	}

	private void checkRepository() throws RepositoryManagementException
	{
		if (!new File(root_, "repository.txt").exists())
		{
			throw new RepositoryManagementException(root_ + " is not an initialized repository");
		}
	}

	private File getDirectory(DatabaseDefinitionInterface database)
	{
		// Example: name db and version 2 under root /r give /r/databases/db/2.
		return new File(new File(new File(root_, "databases"), database.getName()), database.getVersion());
	}

	private static File[] list(File directory)
	{
		// listFiles returns null for a missing path or a plain file; the empty array spares
		// callers the check, and sorting gives a repeatable order, since listFiles guarantees
		// none.
		File[] files = directory.listFiles();
		if (files == null) return new File[0];
		Arrays.sort(files);
		return files;
	}

	private static void delete(File file) throws RepositoryManagementException
	{
		// Children go first because File.delete fails on a non-empty directory; the first file
		// that can't be deleted stops the walk with an exception.
		for (File child : list(file))
		{
			delete(child);
		}
		if (!file.delete()) throw new RepositoryManagementException("can't delete " + file);
	}

	private static List<String> readLines(File file) throws RepositoryManagementException
	{
		try
		{
			// Reads the whole file as UTF-8; a missing file becomes a
			// RepositoryManagementException naming it.
			return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			throw new RepositoryManagementException("can't read " + file + ": " + e);
		}
	}

	private static void writeLines(File file, List<String> lines) throws RepositoryManagementException
	{
		try
		{
			// With no options the file is created or truncated; an empty list leaves an empty
			// file, which reads back as no lines.
			Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			throw new RepositoryManagementException("can't write " + file + ": " + e);
		}
	}
}
