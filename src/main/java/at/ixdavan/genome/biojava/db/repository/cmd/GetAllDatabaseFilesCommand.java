/*
 * Prints the fasta files of database -d version -v from repository -r one per line, each File
 * printed through its toString.
 */
package at.ixdavan.genome.biojava.db.repository.cmd;

import at.ixdavan.genome.biojava.exception.RepositoryManagementException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class GetAllDatabaseFilesCommand extends AbstractRepositoryCommand {

	/**
	 * Lists the paths of the fasta files of database -d version -v.
	 */
	@Override
	public String executeCommand(CommandLine command, Options parameters) {
		try {
			return printListing(command, getDatabase(command, getRepository(command)).getAllDatabaseFiles());
		} catch (RepositoryManagementException e) {
			// Unlike the add commands, a failure is only returned as the message; no listing or
			// true/false is written.
			return e.getMessage();
		}
	}

	@Override
	public Options getCommandSpecificOptions() {
		return getDatabaseOptions(null);
	}

	@Override
	public String toString() {
		return "list files of database";
	}

}
