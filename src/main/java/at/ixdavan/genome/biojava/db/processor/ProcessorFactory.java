package at.ixdavan.genome.biojava.db.processor;

import at.ixdavan.genome.biojava.db.DatabaseDefinitionInterface;
import at.ixdavan.genome.biojava.db.processor.definition.ProcessorDefinitionInterface;
import at.ixdavan.genome.biojava.db.repository.DatabaseRepositoryInterface;
import at.ixdavan.genome.biojava.exception.ProcessingException;
import at.ixdavan.genome.biojava.exception.ProcessorCreationException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Creates the processor a definition describes.
 */
public class ProcessorFactory
{
	/**
	 * @return an instance of the java class of the definition, or for a system definition a
	 *         processor that runs its command
	 * @throws ProcessorCreationException if the class can't be instantiated as a processor
	 */
	public static ProcessorInterface getInstance(ProcessorDefinitionInterface definition) throws ProcessorCreationException
	{
		// Code 2 is the system type: its executable is a command line, not a class name, so no
		// class is loaded for it.
		if (definition.getExecutionType() == 2)
		{
			return new SystemProcessor(definition.getExecutable());
		}
		Object processor;
		try
		{
			// The class needs a public no-arg constructor; any Exception from loading or
			// constructing it becomes a ProcessorCreationException.
			processor = Class.forName(definition.getExecutable()).newInstance();
		}
		catch (Exception e)
		{
			throw new ProcessorCreationException("processor " + definition.getName() + " can't be instantiated: " + e);
		}
		// A class that loads but doesn't implement ProcessorInterface is rejected here instead of
		// failing at the cast.
		if (!(processor instanceof ProcessorInterface))
		{
			throw new ProcessorCreationException(definition.getExecutable() + " is not a processor");
		}
		return (ProcessorInterface) processor;
	}

	/**
	 * Runs a command once per database file, with the file's path appended, in the file's
	 * directory; it has no output files and counts no entries.
	 */
	private static class SystemProcessor implements ProcessorInterface
	{
		private String command_;

		SystemProcessor(String command)
		{
			command_ = command;
		}

		public void process(DatabaseRepositoryInterface repository, DatabaseDefinitionInterface database) throws ProcessingException
		{
			for (File file : database.getAllDatabaseFiles())
			{
				// The command is split on runs of whitespace, with no quoting; the list is rebuilt
				// for each file so only that file's path is appended.
				ArrayList<String> args = new ArrayList<String>(Arrays.asList(command_.trim().split("\\s+")));
				args.add(file.getAbsolutePath());
				try
				{
					// Runs in the file's directory with the console streams shared and blocks
					// until the command ends; a nonzero exit stops before the remaining files.
					int exit = new ProcessBuilder(args).directory(file.getParentFile()).inheritIO().start().waitFor();
					if (exit != 0) throw new ProcessingException(args + " exited with " + exit);
				}
				catch (IOException | InterruptedException e)
				{
					throw new ProcessingException(args + " failed: " + e.getMessage());
				}
			}
		}

		public String[] getAllProcessorOutputFiles(DatabaseRepositoryInterface repository, DatabaseDefinitionInterface database)
		{
			return new String[0];
		}

		public long getAmountOfEntries(DatabaseRepositoryInterface repository, DatabaseDefinitionInterface database)
		{
			// -1 is the ProcessorInterface value for "counts no entries".
			return -1;
		}
	}
}
