package at.ixdavan.genome.biojava.db.repository.cmd;

import at.ixdavan.genome.biojava.cli.AbstractCommand;
import at.ixdavan.genome.biojava.db.DatabaseDefinitionInterface;
import at.ixdavan.genome.biojava.db.repository.DatabaseRepositoryFactory;
import at.ixdavan.genome.biojava.db.repository.DatabaseRepositoryInterface;
import at.ixdavan.genome.biojava.exception.RepositoryManagementException;

import java.util.Collection;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * Base of the commands working on the repository given by -r.
 */
public abstract class AbstractRepositoryCommand extends AbstractCommand {

	/**
	 * Only checks that -r is given; a bad repository fails in executeCommand.
	 */
	@Override
	public String checkParameters(CommandLine command) {
		String repository = command.getOptionValue("r");
		// An empty -r value counts as missing, the same as no -r at all.
		if(repository==null || repository.length()==0) return "no repository specified";
		return null;
	}

	/**
	 * @return the required options -d database and -v version, plus -i with the description if it is not null
	 */
	protected Options getDatabaseOptions(String inputfile_description) {
		Options parameters = new Options();
		Option option = new Option("d", "database", true, "[databasename] name of the database");
		option.setRequired(true);
		parameters.addOption(option);

		option = new Option("v", "version", true, "[version] Version of the database");
		option.setRequired(true);
		parameters.addOption(option);

		// Commands that take no input file pass null, so -i is added, and required, only when a
		// description is given.
		if(inputfile_description!=null){
			option = new Option("i", "inputfile", true, "[filename] "+inputfile_description);
			option.setRequired(true);
			parameters.addOption(option);
		}
		return parameters;
	}

	protected DatabaseRepositoryInterface getRepository(CommandLine command) throws RepositoryManagementException {
		// Each call opens a new repository object for the -r path.
		return DatabaseRepositoryFactory.getInstance(command.getOptionValue("r"));
	}

	/**
	 * @return the database named by -d and -v
	 * @throws RepositoryManagementException if there is none
	 */
	protected DatabaseDefinitionInterface getDatabase(CommandLine command, DatabaseRepositoryInterface repository) throws RepositoryManagementException {
		// The lookup uses the -d and -v values exactly as given.
		DatabaseDefinitionInterface definition = repository.getDatabaseDefinitionByNameAndVersion(command.getOptionValue("d"), command.getOptionValue("v"));
		if(definition==null) throw new RepositoryManagementException("database and version don't specify a valid database");
		return definition;
	}

	/**
	 * Writes "true" if error_message is null, else "false", and returns error_message.
	 */
	protected String printResult(CommandLine command, String error_message) {
		// Only "true" or "false" is written to the output; the message itself goes back to the
		// caller.
		printStringBuilderToOutputFile(command,new StringBuilder(error_message==null ? "true" : "false"));
		return error_message;
	}

	/**
	 * Prints the items one a line.
	 */
	protected String printListing(CommandLine command, Collection<?> items) {
		StringBuilder listing = new StringBuilder();
		for(Object item : items){
			// Each item is printed by its toString, e.g. a processor definition as name, type and
			// executable separated by tabs.
			listing.append(item).append("\n");
		}
		return printStringBuilderToOutputFile(command,listing);
	}
}
