/*
 * Filters a FASTA file by its headers. Each entry is parsed with a regular-expression parser and
 * handed to a filtering output stream, which applies the filters added to it and writes to the
 * output file. The filters are a header pattern from option p, a minimum length when m is above
 * zero, and an N-count limit when n is zero or more. executeCommand returns null on success or an
 * error text, and prints a match count. createOutputStreamFromTag is a separate static helper that
 * opens a FASTA writer named after a sequence.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq;

import at.ixdavan.genome.biojava.cli.AbstractCommand;
import at.ixdavan.genome.biojava.cli.CommandIntegrityException;
import at.ixdavan.genome.biojava.exception.GenericEntryReaderException;
import at.ixdavan.genome.biojava.io.GenericEntryReader;
import at.ixdavan.genome.biojava.seq.fasta.FastaSequence;
import at.ixdavan.genome.biojava.seq.fasta.GenericFastaParser;
import at.ixdavan.genome.biojava.seq.fasta.filter.HeaderPatternFilter;
import at.ixdavan.genome.biojava.seq.fasta.writer.FastaSequenceOutputStream;
import at.ixdavan.genome.biojava.seq.io.BioSequenceOutputStream;
import at.ixdavan.genome.biojava.seq.io.filter.BioSequenceLengthFilter;
import at.ixdavan.genome.biojava.seq.io.filter.BioSequenceNFilter;
import at.ixdavan.genome.biojava.seq.io.filter.FilteringBioSequenceOutputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class FastaHeaderGrepCommand extends AbstractCommand {

	public FastaHeaderGrepCommand() {
		super();
	}
	
	/**
	 * executes the command
	 * @return debugstring in case of errors or null if no error occurred
	 */
	public String executeCommand ( CommandLine cmd_line, Options cmd_options ) {
		
		File sequence_file = this.getParameterFile(cmd_line, "s");
		String			pattern = cmd_line.getOptionValue("p");
		
		// A null, empty or whitespace-only pattern is rejected before any file is opened; the
		// message shows the pattern as given, including "null".
		if ( pattern == null || pattern.trim().length()==0 ) {
			return "Invalid pattern "+pattern+" specified";
		}
		
		// Both values are read before the output checks; they only decide below which filters are
		// added.
		int length = this.getParameterInt(cmd_line, "m");
		int namount = this.getParameterInt(cmd_line, "n");
		
		String output_filename = cmd_line.getOptionValue("o");

		if ( output_filename == null ) {
			return "Mandatory outputfile is not specified";
		}

		File output_file = new File(output_filename);
		// Only a directory is rejected here. A path whose parent does not exist passes, and
		// FileOutputStream then throws FileNotFoundException, whose message is returned from the
		// first catch.
		if ( output_file.isDirectory() ) {
			return "Invalid outputfile "+output_filename+" specified";
		}
		
		System.out.println("Reading sequence file: "+sequence_file.getAbsolutePath());
		
		FastaSequence parsed_sequence = null;
		// The same expression is passed for header and accession, so the accession is the whole
		// header line after ">".
		GenericFastaParser parser = new GenericFastaParser (">(.*)", ">(.*)");
		
		try {
			
			// create suitable outputstream
			FilteringBioSequenceOutputStream <FastaSequence> output_stream = 
				new FilteringBioSequenceOutputStream<FastaSequence> ( 
						new FastaSequenceOutputStream ( new FileOutputStream (output_file) )
				);

			// filter sequences not defined by pattern
			output_stream.addFilter ( new HeaderPatternFilter (pattern) );
			
			// min length
			if ( length > 0 ) {
			    // Added only for a positive m, so zero or a negative value disables the length
			    // check.
			    output_stream.addFilter ( new BioSequenceLengthFilter (length, BioSequenceLengthFilter.LENGTH_IS.MINIMUM) );
			}
			
			// max amount of N's
            if ( namount >= 0 ) {
                // Added for any n of zero or more, so zero still installs the filter.
                output_stream.addFilter ( new BioSequenceNFilter (namount) );
            }
			
			GenericEntryReader<FastaSequence> sequence_file_reader = 
				new GenericEntryReader<FastaSequence> ( sequence_file, parser );

			System.out.print("\tProgress:");
			long seq_counter = 0;
			long match_counter = 0;
			// nextParsedEntry gives already parsed sequences from the parser above; null marks the
			// end of the file and ends the loop.
			while((parsed_sequence = sequence_file_reader.nextParsedEntry())!=null) {

				// match_counter counts the writes that report true, which the summary line prints
				// as matching sequences.
				if ( output_stream.write ( parsed_sequence ) ) {
					match_counter++;
				};

				// Post-increment: the dot is printed for counter values 0, 10000, 20000…, so 25000
				// entries give three dots, and afterwards seq_counter equals the number of entries
				// read.
				if ( seq_counter++ % 10000 == 0 ) {
					System.out.print(".");
				}
			}
			System.out.println("\tdone");
			System.out.println("\t"+match_counter+"/"+seq_counter+" matching sequences");
			
			// Both are closed only when the loop finishes without an exception; a caught exception
			// returns at once.
			sequence_file_reader.close();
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
	
	/**
	 * command description
	 */
	public String toString() {
		return "Grep from a fasta file the sequences which match the pattern";
	}
	
	/**
	 * no additional parameter checks are done by this command
	 * @return always null
	 */
	public String checkParameters ( CommandLine cmd_line ) {
		// Returns null, so every command line passes this step.
		return null;
	}
	
	/**
	 * setup of command specific parameters which extend the general parameters of the CLICommand 
	 * will be added by the super-class
	 * @return commandline options of the command
	 * @throws CommandIntegrityException
	 */
	public Options getCommandSpecificOptions() throws CommandIntegrityException {
		
		// s, o and p are declared required; m and n are optional.
		Options headermatcher_options = new Options();
		Option option = new Option ( "s", "sequencefile", true, "path to the fasta sequence inputfile");
		option.setRequired(true);
		headermatcher_options.addOption(option);
		
		option = new Option ( "o", "outputfile", true, "path to the fasta sequence ouputfile");
		option.setRequired(true);
		headermatcher_options.addOption(option);
		
		option = new Option ( "p", "pattern", true, "pattern to match in the header");
		option.setRequired(true);
		headermatcher_options.addOption(option);
		
		option = new Option ( "m", "minimallength", true, "minimal length of sequence e.g. 150");
        option.setRequired(false);
        headermatcher_options.addOption(option);
		
		option = new Option ( "n", "maximaln", true, "minimal amount of N's in the sequence");
        option.setRequired(false);
        headermatcher_options.addOption(option);

		return headermatcher_options;
	}
	
	/**
	 * Names the file after the first ten characters of the trimmed tag sequence, or all of it if
	 * shorter: "ACGTACGTACGTA" gives "ACGTACGTAC.fa". If the directory is null, missing, not a
	 * directory or not writable, a temp file is created with that text plus "_" as prefix. A
	 * one-character sequence then gives a two-character prefix, and File.createTempFile throws
	 * IllegalArgumentException.
	 */
	public static BioSequenceOutputStream<FastaSequence> createOutputStreamFromTag ( FastaSequence tag, File output_dir ) throws Exception {
		
		// create an outputstream with filename according to seq cluster tag

		if ( tag == null || tag.getSequence() == null ) {
			throw new Exception ( "Invalid Tag sequence specified!");
		}
		
		String seq_string = tag.getSequence().trim();
	
		int length = 10;
		if ( seq_string.length() < 10 ) {
			length = seq_string.length();
		}
		
		File file = null;
		// Any of the four checks failing chooses the temp-file branch in the default temporary
		// directory.
		if ( output_dir == null || !output_dir.exists() || !output_dir.isDirectory() || !output_dir.canWrite() ) {
			// something wrong with specified directory
			file = File.createTempFile(seq_string.substring(0,length)+"_", ".fa");
		} else {
			// An existing file of the same name is overwritten by the FileOutputStream below.
			file = new File ( output_dir, seq_string.substring(0,length)+".fa" );
		}
		
		return new FastaSequenceOutputStream ( new FileOutputStream (file) );
	}
	
}
