/*
 * Runs the processing step of one database: the definition named by -d and -v is looked up in the
 * repository chosen by -r and passed to processDatabase. The outcome is written to the output file
 * as "false" or "true", and the returned string is null on success or the error text.
 */
package at.ixdavan.genome.biojava.db.repository.cmd;

import at.ixdavan.genome.biojava.cli.CommandIntegrityException;
import at.ixdavan.genome.biojava.db.DatabaseDefinitionInterface;
import at.ixdavan.genome.biojava.db.repository.DatabaseRepositoryFactory;
import at.ixdavan.genome.biojava.db.repository.DatabaseRepositoryInterface;
import at.ixdavan.genome.biojava.exception.RepositoryManagementException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class ProcessDatabaseCommand extends AbstractRepositoryCommand {
	
	@Override
	public String executeCommand(CommandLine command, Options parameters) {
		
		try {
			DatabaseRepositoryInterface repository = DatabaseRepositoryFactory.getInstance(command.getOptionValue("r"));
			
			DatabaseDefinitionInterface databasedefinition = repository.getDatabaseDefinitionByNameAndVersion(command.getOptionValue("d"), command.getOptionValue("v"));
			
			// A missing definition writes "false" and returns before the repository is asked to
			// process anything.
			if(databasedefinition==null){
				printStringBuilderToOutputFile(command,new StringBuilder("false"));
				return "the specified database and version don't define a valid database";
			}
			// A RepositoryManagementException thrown here is caught below and also writes "false".
			repository.processDatabase(databasedefinition);
	
		} catch (RepositoryManagementException e) {
			printStringBuilderToOutputFile(command,new StringBuilder("false"));
			return e.getMessage();
		}
		// Reached only when processDatabase returned without throwing.
		printStringBuilderToOutputFile(command,new StringBuilder("true"));
		return null;
	}

	@Override
	public Options getCommandSpecificOptions()
			throws CommandIntegrityException {
		
		Options parameters = new Options();
		Option option = new Option("d", "database", true, "[databasename] name of the database to add");
		option.setRequired(true);
		parameters.addOption(option);
		
		option = new Option("v", "version", true, "[version] Version of the database to add");
		option.setRequired(true);
		parameters.addOption(option);
		
		return parameters;
	}

	
	
	@Override
	public String toString() {
		
		return "run all processors of a database";
	}

}
