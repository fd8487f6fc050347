/*
 * Reads a FASTA file entry by entry and merges entries whose sequence text is identical into one
 * record. That record keeps the first entry's header and accession and collects the accessions of
 * later duplicates. One FASTA record per distinct sequence is written to a result file in the
 * output directory. The parser comes from an explicit accession pattern when one is given,
 * otherwise from probing the file, with a Roche 454 parser as fallback. Every distinct sequence
 * stays in a map until the input ends, so memory grows with their number, and output follows
 * HashMap iteration order, not input order.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq;

import at.ixdavan.genome.biojava.cli.pipeline.AbstractPipelineCommand;
import at.ixdavan.genome.biojava.exception.GenericEntryReaderException;
import at.ixdavan.genome.biojava.io.GenericEntry;
import at.ixdavan.genome.biojava.io.GenericEntryParserInterface;
import at.ixdavan.genome.biojava.io.GenericEntryReader;
import at.ixdavan.genome.biojava.seq.fasta.FastaParserChooser;
import at.ixdavan.genome.biojava.seq.fasta.FastaSequence;
import at.ixdavan.genome.biojava.seq.fasta.GenericFastaParser;
import at.ixdavan.genome.biojava.seq.fasta.UniqSequence;
import at.ixdavan.genome.biojava.seq.fasta.parser.Roche454SequenceParser;
import at.ixdavan.genome.biojava.seq.fasta.writer.FastaSequenceOutputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * This command removes duplicate entries from a given sequence file.
 */
public class UniqSequenceCommand extends AbstractPipelineCommand {
	public final static String COMMAND_NAME = "IGB_UNIQ";
	
	@Override
	public String toString() {
		return "Extracts from a fasta file the seqences which are duplicates";
	}

	@Override
	public String checkParameters(CommandLine command) {
		// Only the input sequence file is checked here; the result file option is checked when the
		// command executes.
		String result = super.checkFileValidityOfFileParameter(command, "s");
		if (result != null)
			return result;

		return result;
	}

	@Override
	protected String executeCommandImplementation(CommandLine command, Options parameters) {
		this.report_.setProcessingUnitsDescription("Sequences");
		// As everywhere in this method, a non-null string is returned as the error message and
		// null means success.
		File sequence_file = super.getParameterFile(command, "s");
		if (sequence_file == null)
			return "Do hot's wos ;-), des Inputfile hot koan Lagg!";
		
		// The result file always goes into the output directory; when "r" is absent, the check
		// below returns before this built name is used.
		String output_filename = super.getOutputDirectory()+File.separator+command.getOptionValue("r");
		if (command.getOptionValue("r") == null) {
			return "Mandatory outputfile is not specified";
		}
		File output_file = new File(output_filename);
		
		// An existing directory is rejected as target, while an existing regular file is truncated
		// by the FileOutputStream below.
		if ((output_file == null) || (output_file.isDirectory())) {
			return "Invalid outputfile " + output_filename + " specified";
		}
		GenericEntryParserInterface parser = null;
		GenericEntry current_sequence = null;
		// Held at true, so the progress branch in the loop prints nothing.
		boolean quiet = true;
		String accession_pattern = command.getOptionValue("a");

		
		System.out.println("Reading sequence file: " + sequence_file.getAbsolutePath());
		// The explicit pattern is passed as both constructor arguments; without it the format is
		// detected from the file content.
		if (accession_pattern != null) {
			parser = new GenericFastaParser(accession_pattern, accession_pattern);
		}
		else {
			// If detection throws for any reason, the stack trace is printed and the Roche 454
			// parser is used instead of failing the command.
			try {
				parser = FastaParserChooser.determineFastaFormat(sequence_file);
			} catch (Exception e) {
				parser = new Roche454SequenceParser();
				e.printStackTrace();
			}
		}

		try {
			FastaSequenceOutputStream output_stream = new FastaSequenceOutputStream(new FileOutputStream(output_file));
			GenericEntryReader<FastaSequence> sequence_file_reader = new GenericEntryReader<FastaSequence>(sequence_file, parser);
			System.out.print("\tProgress:");
			long seq_counter = 0;
			FastaSequence parsed_sequence = null;
			// Keys are raw sequence strings compared with String.equals, so sequences that differ
			// only in letter case stay separate entries.
			HashMap<String, UniqSequence> uniq_sequence_map = new HashMap<String, UniqSequence>();
			UniqSequence u_seq = null;
			while ((current_sequence = sequence_file_reader.next()) != null) {
				// The reader only delivers raw entry text; the parser, cast to GenericFastaParser,
				// splits it into header, accession and sequence.
				parsed_sequence = ((GenericFastaParser) parser).parseEntry(current_sequence.getContent(), true);
				u_seq = null;
				// Example: entries A, B, C where C has the same sequence as A give two map
				// entries, and A's record lists C's accession as a duplicate.
				if ((u_seq=uniq_sequence_map.get(parsed_sequence.getSequence())) == null) {
					// The sequence is left null because the map key already holds it; it is filled
					// in just before writing.
					u_seq = new UniqSequence(parsed_sequence.getHeader(),null, parsed_sequence.getAccession());
					uniq_sequence_map.put(parsed_sequence.getSequence(),u_seq);
				}
				else {
					u_seq.addDuplicateAccession(parsed_sequence.getAccession());
					uniq_sequence_map.put(parsed_sequence.getSequence(),u_seq);
				}
				// The counter is tested before it is incremented, so the dot positions are entries
				// 1, 10001, 20001 and so on.
				if (seq_counter++%10000 == 0) {
					if (!quiet)
						System.out.print(".");
				}
					
			}
			// All input is read and closed before anything is written, because a record's
			// duplicate list is complete only after the last entry.
			sequence_file_reader.close();
			for (String key :uniq_sequence_map.keySet()) {
				u_seq = uniq_sequence_map.get(key);
				// Copies the sequence back from the key so that every written record carries its
				// sequence.
				u_seq.setSequence(key);
				output_stream.write(u_seq);					
			}
			System.out.println("\tdone");
			output_stream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return e.getMessage();
		} catch (GenericEntryReaderException e) {
			e.printStackTrace();
			return e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			return e.toString();
		}
		return null;
	}

	@Override
	public String getCommandName() {
		return COMMAND_NAME;
	}

	@Override
	protected Options getCommandSpecificOptionsImplementation() {
		Options extract_options = new Options();
		Option option;
		option = new Option("s","sequencefile", true, "path to the sequence inputfile");
		option.setRequired(true);
		extract_options.addOption(option);
		option = new Option("r","resultfile", true, "name of the resultfile in the outputdirectory");
		option.setRequired(false);
		extract_options.addOption(option);
		option = new Option("a","accession", true, "accession pattern");
		option.setRequired(false);
		extract_options.addOption(option);
		return extract_options;
	}

	@Override
	protected String initializeCommandImplementation(CommandLine command,
			Options parameters) {
		return null;
	}
}
