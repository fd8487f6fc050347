/*
 * Counts the entries of one database, processor by processor. For each assigned definition it
 * builds a processor through ProcessorFactory and asks for its count against the repository and
 * database, collecting one name-tab-count line each for printListing. Any repository, creation or
 * processing failure ends the whole command with that exception's message, so no partial listing
 * is printed.
 */
package at.ixdavan.genome.biojava.db.repository.cmd;

import at.ixdavan.genome.biojava.db.DatabaseDefinitionInterface;
import at.ixdavan.genome.biojava.db.processor.ProcessorFactory;
import at.ixdavan.genome.biojava.db.processor.definition.ProcessorDefinitionInterface;
import at.ixdavan.genome.biojava.db.repository.DatabaseRepositoryInterface;
import at.ixdavan.genome.biojava.exception.ProcessingException;
import at.ixdavan.genome.biojava.exception.ProcessorCreationException;
import at.ixdavan.genome.biojava.exception.RepositoryManagementException;

import java.util.ArrayList;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class GetAmountOfEntriesByProcessorCommand extends AbstractRepositoryCommand {

	/**
	 * Lists each processor of database -d version -v with the number of entries it counts
	 * (-1 for processors that count none), tab separated.
	 */
	@Override
	public String executeCommand(CommandLine command, Options parameters) {
		try {
			// Kept in a variable because every processor needs the repository as well as the
			// database.
			DatabaseRepositoryInterface repository = getRepository(command);
			DatabaseDefinitionInterface database = getDatabase(command, repository);
			ArrayList<String> amounts = new ArrayList<String>();
			for(ProcessorDefinitionInterface processor : database.getAllDatabaseProcessorDefinitions()){
				// Example: a processor named blast returning 1200 gives the line "blast\t1200";
				// the count is concatenated as is, so -1 shows up literally.
				amounts.add(processor.getName()+"\t"+ProcessorFactory.getInstance(processor).getAmountOfEntries(repository, database));
			}
			return printListing(command, amounts);
		} catch (RepositoryManagementException | ProcessorCreationException | ProcessingException e) {
			return e.getMessage();
		}
	}

	@Override
	public Options getCommandSpecificOptions() {
		return getDatabaseOptions(null);
	}

	@Override
	public String toString() {
		return "count entries of database by processor";
	}

}
