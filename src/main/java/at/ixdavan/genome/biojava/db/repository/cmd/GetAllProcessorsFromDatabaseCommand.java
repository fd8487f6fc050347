/*
 * Lists the processors assigned to one database of the repository named on the command line. A
 * repository failure is not thrown but returned as the command's text.
 */
package at.ixdavan.genome.biojava.db.repository.cmd;

import at.ixdavan.genome.biojava.exception.RepositoryManagementException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class GetAllProcessorsFromDatabaseCommand extends AbstractRepositoryCommand {

	/**
	 * Lists the processors of database -d version -v in assignment order, as get_all_processors does.
	 */
	@Override
	public String executeCommand(CommandLine command, Options parameters) {
		try {
			// The repository and the database lookup can each fail; either
			// RepositoryManagementException ends the command with its message.
			return printListing(command, getDatabase(command, getRepository(command)).getAllDatabaseProcessorDefinitions());
		} catch (RepositoryManagementException e) {
			return e.getMessage();
		}
	}

	@Override
	public Options getCommandSpecificOptions() {
		return getDatabaseOptions(null);
	}

	@Override
	public String toString() {
		return "list processors of database";
	}

}
