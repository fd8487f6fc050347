/*
 * Reads every fasta file of one database with a GenericDatabaseFastaParser built from that
 * database, so the database's parsing rules decide each accession. Accession-tab-header lines from
 * all files are gathered, in file order, into one in-memory list that is passed to printListing. A
 * read or parse error in any file stops the remaining files and returns that error's message.
 */
package at.ixdavan.genome.biojava.db.repository.cmd;

import at.ixdavan.genome.biojava.db.DatabaseDefinitionInterface;
import at.ixdavan.genome.biojava.exception.GenericEntryReaderException;
import at.ixdavan.genome.biojava.exception.RepositoryManagementException;
import at.ixdavan.genome.biojava.io.GenericEntryReader;
import at.ixdavan.genome.biojava.seq.fasta.FastaSequence;
import at.ixdavan.genome.biojava.seq.fasta.GenericDatabaseFastaParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class ParseEntriesCommand extends AbstractRepositoryCommand {

	/**
	 * Parses all entries of database -d version -v by its parsing rules and lists accession and
	 * header of each, tab separated.
	 */
	@Override
	public String executeCommand(CommandLine command, Options parameters) {
		try {
			DatabaseDefinitionInterface database = getDatabase(command, getRepository(command));
			// One parser serves all files because the rules belong to the database, not to a
			// single file.
			GenericDatabaseFastaParser parser = new GenericDatabaseFastaParser(database);
			ArrayList<String> entries = new ArrayList<String>();
			for(File file : database.getAllDatabaseFiles()){
				GenericEntryReader<FastaSequence> reader = new GenericEntryReader<FastaSequence>(file, parser);
				FastaSequence sequence;
				// Lines before the first '>' header are skipped by the reader; null marks the end
				// of the file.
				while((sequence = reader.nextParsedEntry())!=null){
					entries.add(sequence.getAccession()+"\t"+sequence.getHeader());
				}
				reader.close();
			}
			return printListing(command, entries);
		} catch (RepositoryManagementException | IOException | GenericEntryReaderException e) {
			return e.getMessage();
		}
	}

	@Override
	public Options getCommandSpecificOptions() {
		return getDatabaseOptions(null);
	}

	@Override
	public String toString() {
		return "parse entries of database";
	}

}
