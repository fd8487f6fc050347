/*
 * Deletes one database, identified by the -d name and -v version, from the repository chosen by
 * -r. The output file gets "true" when deleteDatabase returns normally and "false" when a
 * RepositoryManagementException occurs, whose message is then returned; success returns null.
 */
package at.ixdavan.genome.biojava.db.repository.cmd;

import at.ixdavan.genome.biojava.cli.CommandIntegrityException;
import at.ixdavan.genome.biojava.cli.CommandInterface;
import at.ixdavan.genome.biojava.db.DatabaseDefinitionInterface;
import at.ixdavan.genome.biojava.db.repository.DatabaseRepositoryFactory;
import at.ixdavan.genome.biojava.db.repository.DatabaseRepositoryInterface;
import at.ixdavan.genome.biojava.exception.RepositoryManagementException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class RemoveDatabaseCommand extends AbstractRepositoryCommand implements CommandInterface{


	@Override
	public String checkParameters(CommandLine command) {
		// Both branches return the base class check unchanged, so this override adds no rule of
		// its own: the result is null or the parent's message.
		String error_message = super.checkParameters(command);
		if(error_message!=null) return error_message;
		
		return error_message;
	}

	@Override
	public String toString() {
		
		return "removing database from repository";
	}

	@Override
	public String executeCommand(CommandLine command, Options parameters) {
		try {
			DatabaseRepositoryInterface repository = DatabaseRepositoryFactory.getInstance(command.getOptionValue("r"));
			DatabaseDefinitionInterface db_definition = repository.getDatabaseDefinitionByNameAndVersion(command.getOptionValue("d"), command.getOptionValue("v"));
			// The looked-up definition is passed on without a null check, so how an unknown name
			// and version is reported is left to deleteDatabase.
			repository.deleteDatabase(db_definition);
	
		} catch (RepositoryManagementException e) {
			printStringBuilderToOutputFile(command,new StringBuilder("false"));
			return e.getMessage();
		}
		printStringBuilderToOutputFile(command,new StringBuilder("true"));
		return null;
	}

	@Override
	public Options getCommandSpecificOptions() throws CommandIntegrityException {

		Options parameters = new Options();
		Option option = new Option("d", "database", true, "[databasename] name of the database to add");
		option.setRequired(true);
		parameters.addOption(option);
		
		option = new Option("v", "version", true, "[version] Version of the database to add");
		option.setRequired(true);
		parameters.addOption(option);
		
		return parameters;
	}

}
