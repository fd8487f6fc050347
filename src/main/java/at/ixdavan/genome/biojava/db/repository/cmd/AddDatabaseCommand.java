/*
 * Creates a new database in the repository named by -r from name -d, version -v and fasta file -i,
 * writing true on success, or false while returning the repository's error message.
 */
package at.ixdavan.genome.biojava.db.repository.cmd;

import at.ixdavan.genome.biojava.exception.RepositoryManagementException;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class AddDatabaseCommand extends AbstractRepositoryCommand {

	/**
	 * Adds database -d version -v with a copy of fasta file -i; writes "true" or "false".
	 */
	@Override
	public String executeCommand(CommandLine command, Options parameters) {
		try {
			// A RepositoryManagementException from opening the repository or from adding the
			// database lands in the catch below, so printResult runs exactly once on either path.
			getRepository(command).addDatabase(command.getOptionValue("d"), command.getOptionValue("v"), new File(command.getOptionValue("i")));
		} catch (RepositoryManagementException e) {
			return printResult(command, e.getMessage());
		}
		return printResult(command, null);
	}

	@Override
	public Options getCommandSpecificOptions() {
		return getDatabaseOptions("fasta file of the database");
	}

	@Override
	public String toString() {
		return "add database to repository";
	}

}
