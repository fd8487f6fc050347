package at.ixdavan.genome.biojava.cli.cmd.seq;

import at.ixdavan.genome.biojava.cli.AbstractCommand;
import at.ixdavan.genome.biojava.cli.CommandIntegrityException;
import at.ixdavan.genome.biojava.cli.cmd.seq.filter.Roche454IDFilter;
import at.ixdavan.genome.biojava.exception.GenericEntryReaderException;
import at.ixdavan.genome.biojava.io.GenericEntry;
import at.ixdavan.genome.biojava.io.GenericEntryReader;
import at.ixdavan.genome.biojava.seq.fasta.FastaSequence;
import at.ixdavan.genome.biojava.seq.fasta.parser.Roche454SequenceParser;
import at.ixdavan.genome.biojava.seq.fasta.writer.FastaSequenceOutputStream;
import at.ixdavan.genome.biojava.seq.io.BioSequenceOutputStream;
import at.ixdavan.genome.biojava.seq.io.filter.FilteringBioSequenceOutputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * This command extracts sequences from a fasta file which are
 * specified in a second inputfile.  
 *  
 */
public class ExtractCommand extends AbstractCommand  {

	public ExtractCommand() {
		super();
	}
	
	/**
	 * executes the command
	 * @return debugstring in case of errors or null if no error occurred
	 */
	public String executeCommand ( CommandLine cmd_line, Options cmd_options ) {
		
		File sequence_file = this.getParameterFile(cmd_line, "s");
		File id_file = this.getParameterFile(cmd_line, "i");
		String output_filename = cmd_line.getOptionValue("o");

		// Output is optional on the command line but mandatory here, so a missing value is
		// reported as an error string rather than by the option parser.
		if ( output_filename == null ) {
			return "Mandatory outputfile is not specified";
		}

		File output_file = new File(output_filename);
		if ( output_file == null || output_file.isDirectory() ) {
			return "Invalid outputfile "+output_filename+" specified";
		}
		
		System.out.println("Reading sequence file: "+sequence_file.getAbsolutePath());
		
		boolean quiet = true;
		Roche454SequenceParser sequence_parser = new Roche454SequenceParser();
		GenericEntry current_sequence = null;
		
		try {
			
			// create suitable outputstream
			FilteringBioSequenceOutputStream <FastaSequence> output_stream = 
				new FilteringBioSequenceOutputStream<FastaSequence> ( 
						new FastaSequenceOutputStream ( new FileOutputStream (output_file) )
				);

			// filter sequences not defined by ID
			output_stream.addFilter ( new Roche454IDFilter (id_file) );
			
			GenericEntryReader<FastaSequence> sequence_file_reader = 
				new GenericEntryReader<FastaSequence> ( sequence_file, sequence_parser );

			FastaSequence parsed_sequence = null;
			System.out.print("\tProgress:");
			long seq_counter = 0;
			// Entries are read raw and parsed here with the Roche 454 parser, so the same parser
			// instance serves both the reader and the per-entry parse.
			while((current_sequence=sequence_file_reader.next())!=null) {

				parsed_sequence = sequence_parser.parseEntry(current_sequence.getContent(), true);
				output_stream.write ( parsed_sequence );

				// The post-increment tests the old count, so the first sequence (count 0) and then
				// every 10000th hit the branch; with quiet fixed to true no dot is ever printed.
				if ( seq_counter++ % 10000 == 0 ) {
					if ( ! quiet ) System.out.print(".");
				}
			}
			System.out.println("\tdone");
			
			// The stream is closed only on the normal path; when an exception is caught below it
			// stays open.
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

		// Null means success; a caught exception returns its message above.
		return null;
	}
	
	/**
	 * command description
	 */
	public String toString() {
		return "Extracts from a fasta file the seqences which are specified by ID in the second inputfile";
	}
	
	/**
	 * checks the sequence file and the id file parameters
	 * @return error message or null if both files are valid
	 */
	public String checkParameters ( CommandLine cmd_line ) {

		// Checks the sequence file first, then the ID file, and returns the first error message
		// found; null means both passed.
		String result = null;
		// check for invalid file specifications
		result = this.checkFileValidityOfFileParameter(cmd_line, "s");
		if ( result != null ) {
			return result;
		}
		
		result = this.checkFileValidityOfFileParameter(cmd_line, "i");
		if ( result != null ) {
			return result;
		}
		
		return result;
	}
	
	/**
	 * setup of command specific parameters which extend the general parameters of the CLICommand 
	 * will be added by the super-class
	 * @return commandline options of the command
	 * @throws CommandIntegrityException
	 */
	public Options getCommandSpecificOptions() throws CommandIntegrityException {
		
		Options extract_options = new Options();
		Option option = new Option ( "s", "sequencefile", true, "path to the sequence inputfile");
		option.setRequired(true);
		extract_options.addOption(option);

		option = new Option ( "i", "idfile", true, "path to the id file which contains the ids");
		option.setRequired(true);
		extract_options.addOption(option);
		
		option = new Option ( "o", "outputfile", true, "path to the outputfile");
		// Kept optional in the option set; executeCommand rejects its absence at run time instead.
		option.setRequired(false);
		extract_options.addOption(option);
		
		return extract_options;
	}
	
	/**
	 * Names the file after the first up to ten characters of the trimmed tag sequence, e.g. a
	 * 25-base tag gives "ACGTACGTAC.fa"; a 6-base tag uses all six.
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
		// Any unusable directory falls back to a temporary file with the same prefix plus "_" and
		// the ".fa" suffix.
		if ( output_dir == null || !output_dir.exists() || !output_dir.isDirectory() || !output_dir.canWrite() ) {
			// something wrong with specified directory
			file = File.createTempFile(seq_string.substring(0,length)+"_", ".fa");
		} else {
			file = new File ( output_dir, seq_string.substring(0,length)+".fa" );
		}
		
		return new FastaSequenceOutputStream ( new FileOutputStream (file) );
	}
	
}
