/*
 * Lists every database of repository -r as name, tab, version, one per line, in the order
 * getAllDatabaseDefinitions returns them, sorted by name and version.
 */
package at.ixdavan.genome.biojava.db.repository.cmd;

import at.ixdavan.genome.biojava.db.DatabaseDefinitionInterface;
import at.ixdavan.genome.biojava.exception.RepositoryManagementException;

import java.util.ArrayList;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class GetAllDatabasesCommand extends AbstractRepositoryCommand {

	/**
	 * Lists name and version of each database, tab separated.
	 */
	@Override
	public String executeCommand(CommandLine command, Options parameters) {
		try {
			ArrayList<String> databases = new ArrayList<String>();
			for(DatabaseDefinitionInterface database : getRepository(command).getAllDatabaseDefinitions()){
				// The strings are built here so printListing prints them as they are rather than
				// through a definition's toString.
				databases.add(database.getName()+"\t"+database.getVersion());
			}
			return printListing(command, databases);
		} catch (RepositoryManagementException e) {
			// A failure returns the message without writing any listing.
			return e.getMessage();
		}
	}

	@Override
	public String toString() {
		return "list databases";
	}

}
