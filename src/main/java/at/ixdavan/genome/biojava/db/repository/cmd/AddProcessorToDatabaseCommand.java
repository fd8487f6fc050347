/*
 * Assigns an already defined processor to a database: it opens the repository from -r, looks up
 * database -d/-v and processor -n, adds the processor to the definition, then saves the database.
 */
package at.ixdavan.genome.biojava.db.repository.cmd;

import at.ixdavan.genome.biojava.db.DatabaseDefinitionInterface;
import at.ixdavan.genome.biojava.db.processor.definition.ProcessorDefinitionInterface;
import at.ixdavan.genome.biojava.db.repository.DatabaseRepositoryInterface;
import at.ixdavan.genome.biojava.exception.RepositoryManagementException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class AddProcessorToDatabaseCommand extends AbstractRepositoryCommand {

	/**
	 * Assigns processor -n to database -d version -v; writes "true" or "false".
	 */
	@Override
	public String executeCommand(CommandLine command, Options parameters) {
		try {
			DatabaseRepositoryInterface repository = getRepository(command);
			DatabaseDefinitionInterface database = getDatabase(command, repository);
			// Processors must be defined in the repository first; an undefined name returns early
			// with false, before the database is touched.
			ProcessorDefinitionInterface processor = repository.getProcessorDefinition(command.getOptionValue("n"));
			if(processor==null) return printResult(command, "processor "+command.getOptionValue("n")+" is not defined");
			database.addDatabaseProcessorDefinition(processor);
			// addDatabaseProcessorDefinition only changes the definition object; without
			// saveDatabase the assignment would not be stored.
			repository.saveDatabase(database);
		} catch (RepositoryManagementException e) {
			return printResult(command, e.getMessage());
		}
		return printResult(command, null);
	}

	@Override
	public Options getCommandSpecificOptions() {
		// Passing null leaves out -i, so only -d, -v and -n are required here.
		Options parameters = getDatabaseOptions(null);
		Option option = new Option("n", "processorname", true, "[processorname] name of the database processor to add");
		option.setRequired(true);
		parameters.addOption(option);
		return parameters;
	}

	@Override
	public String toString() {
		return "add processor to database";
	}

}
