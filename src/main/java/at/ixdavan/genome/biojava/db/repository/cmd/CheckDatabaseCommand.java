package at.ixdavan.genome.biojava.db.repository.cmd;

import at.ixdavan.genome.biojava.db.repository.DatabaseRepositoryInterface;
import at.ixdavan.genome.biojava.exception.RepositoryManagementException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class CheckDatabaseCommand extends AbstractRepositoryCommand {

	/**
	 * Checks that the files of database -d version -v and of its processors are in place; writes
	 * "true", or "false" and returns the first problem.
	 */
	@Override
	public String executeCommand(CommandLine command, Options parameters) {
		try {
			DatabaseRepositoryInterface repository = getRepository(command);
			// checkDatabase returns null when everything is in place, which prints "true"; a
			// problem string prints "false" and is returned.
			return printResult(command, repository.checkDatabase(getDatabase(command, repository)));
		} catch (RepositoryManagementException e) {
			// A missing database is reported the same way as a failed check.
			return printResult(command, e.getMessage());
		}
	}

	@Override
	public Options getCommandSpecificOptions() {
		return getDatabaseOptions(null);
	}

	@Override
	public String toString() {
		return "check database";
	}

}
