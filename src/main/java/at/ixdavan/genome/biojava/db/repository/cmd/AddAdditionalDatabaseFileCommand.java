/*
 * Adds another fasta file to an existing database: the repository from -r looks up the database by
 * -d and -v, then copies file -i into it, and the outcome is written as true or false.
 */
package at.ixdavan.genome.biojava.db.repository.cmd;

import at.ixdavan.genome.biojava.db.repository.DatabaseRepositoryInterface;
import at.ixdavan.genome.biojava.exception.RepositoryManagementException;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class AddAdditionalDatabaseFileCommand extends AbstractRepositoryCommand {

	/**
	 * Adds a copy of fasta file -i to database -d version -v; writes "true" or "false".
	 */
	@Override
	public String executeCommand(CommandLine command, Options parameters) {
		try {
			DatabaseRepositoryInterface repository = getRepository(command);
			// getDatabase throws before addDatabaseFile runs, so an unknown name or version copies
			// nothing and ends as false with the message returned.
			repository.addDatabaseFile(getDatabase(command, repository), new File(command.getOptionValue("i")));
		} catch (RepositoryManagementException e) {
			return printResult(command, e.getMessage());
		}
		return printResult(command, null);
	}

	@Override
	public Options getCommandSpecificOptions() {
		return getDatabaseOptions("fasta file to add to the database");
	}

	@Override
	public String toString() {
		return "add file to database";
	}

}
