/*
 * Initializes the repository at -r and reports the outcome through printResult, which gets the
 * exception message on failure and null on success.
 */
package at.ixdavan.genome.biojava.db.repository.cmd;

import at.ixdavan.genome.biojava.exception.RepositoryManagementException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class InitRepositoryCommand extends AbstractRepositoryCommand {

	/**
	 * Creates the repository directory -r; writes "true" or "false".
	 */
	@Override
	public String executeCommand(CommandLine command, Options parameters) {
		try {
			// With the flat-file repository, a root that already holds repository.txt is left
			// unchanged, so rerunning succeeds.
			getRepository(command).initRepository();
		} catch (RepositoryManagementException e) {
			return printResult(command, e.getMessage());
		}
		return printResult(command, null);
	}

	@Override
	public String toString() {
		return "initialize repository";
	}

}
