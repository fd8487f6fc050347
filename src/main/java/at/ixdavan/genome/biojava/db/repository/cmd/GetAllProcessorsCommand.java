package at.ixdavan.genome.biojava.db.repository.cmd;

import at.ixdavan.genome.biojava.exception.RepositoryManagementException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class GetAllProcessorsCommand extends AbstractRepositoryCommand {

	/**
	 * Lists name, execution type and class or command of each processor, tab separated.
	 */
	@Override
	public String executeCommand(CommandLine command, Options parameters) {
		try {
			// Lists the repository-wide definitions, not only those assigned to a database. A
			// failure is returned as its message text.
			return printListing(command, getRepository(command).getAllProcessorDefinitions());
		} catch (RepositoryManagementException e) {
			return e.getMessage();
		}
	}

	@Override
	public String toString() {
		return "list processors";
	}

}
