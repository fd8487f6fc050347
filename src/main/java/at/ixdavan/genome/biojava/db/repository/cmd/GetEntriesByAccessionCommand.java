/*
 * Hands the repository path -r, database -d, version -v, accession file -i and output -o straight
 * to FastaSearch, which writes the matching entries itself. Success returns null, so there is no
 * text to print; a repository or I/O failure returns its message.
 */
package at.ixdavan.genome.biojava.db.repository.cmd;

import at.ixdavan.genome.biojava.db.accessor.FastaSearch;
import at.ixdavan.genome.biojava.exception.RepositoryManagementException;

import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class GetEntriesByAccessionCommand extends AbstractRepositoryCommand {

	/**
	 * Writes the fasta entries of database -d version -v whose accessions are listed in -i, as
	 * fastasearch does.
	 */
	@Override
	public String executeCommand(CommandLine command, Options parameters) {
		try {
			// getOptionValue yields null for an absent option, and that null reaches FastaSearch
			// unchanged.
			new FastaSearch().searchFastaSequenceFromAllIds(command.getOptionValue("r"), command.getOptionValue("d"), command.getOptionValue("v"), command.getOptionValue("i"), command.getOptionValue("o"));
		} catch (RepositoryManagementException | IOException e) {
			return e.getMessage();
		}
		return null;
	}

	@Override
	public Options getCommandSpecificOptions() {
		// The description text documents the -i file this command reads.
		return getDatabaseOptions("file with an accession in each of its lines");
	}

	@Override
	public String toString() {
		return "get entries by accession";
	}

}
