/*
 * A pipeline command that runs one or more FASTA input files through a filtering writer into a
 * single output file in the pipeline's output directory. Entries are parsed one by one with a
 * simple FASTA parser. An optional minimum-length filter and a polymer statistics filter decide
 * what reaches the output, and each filter has its own side file. The superclass calls
 * executeCommandImplementation, getCommandSpecificOptionsImplementation and
 * initializeCommandImplementation; the last does nothing here.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq;

import at.ixdavan.genome.biojava.cli.pipeline.AbstractPipelineCommand;
import at.ixdavan.genome.biojava.exception.GenericEntryReaderException;
import at.ixdavan.genome.biojava.io.GenericEntry;
import at.ixdavan.genome.biojava.seq.fasta.FastaSequence;
import at.ixdavan.genome.biojava.seq.fasta.parser.SimpleFastaSequenceParser;
import at.ixdavan.genome.biojava.seq.fasta.reader.GenericFastaInputStreamReader;
import at.ixdavan.genome.biojava.seq.fasta.writer.FastaSequenceOutputStream;
import at.ixdavan.genome.biojava.seq.io.filter.BioSequenceFilterInterface;
import at.ixdavan.genome.biojava.seq.io.filter.BioSequenceLengthFilter;
import at.ixdavan.genome.biojava.seq.io.filter.BioSequencePolymerStatisticsFilter;
import at.ixdavan.genome.biojava.seq.io.filter.FilteringBioSequenceOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class PolyFinderCommand extends AbstractPipelineCommand {

	public PolyFinderCommand() {
		super();
	}

	/**
	 * executes the command
	 * @return debugstring in case of errors or null if no error occurred
	 */
	protected  String executeCommandImplementation ( CommandLine cmd_line, Options cmd_options ) {

		List <File> inputfiles = getParameterFiles ( cmd_line, "inputfile" );
		// Returns a fixed error text when getParameterFiles yields null.
		if ( inputfiles == null ) return "Do hot's wos ;-), des Inputfile hot koan Lagg!";

		// Missing directories, parents included, are created before any output file is opened
		// below.
		File output_directory = new File ( getOutputDirectory () );
		if ( output_directory != null && !output_directory.exists() ) {
			output_directory.mkdirs();
		}

	    int length_filter = this.getParameterInt(cmd_line, "minlength");
	    
	    // The file names from outputfile and polymerfinderfile are joined under the output
	    // directory with the platform separator, so they are meant as names relative to that
	    // directory.
	    final File output_file = new File( this.getOutputDirectory() + File.separator + cmd_line.getOptionValue("outputfile") );
	    final File polymer_file = new File( this.getOutputDirectory() + File.separator + cmd_line.getOptionValue("polymerfinderfile") );
	    // Sequences rejected by the length filter are written to this fixed file name in the
	    // output directory; it is opened, and then closed empty, even when no length filter is added.
	    final File length_file = new File( this.getOutputDirectory() + File.separator + "length_filter.fna" );
	    FastaSequenceOutputStream fasta_os;

		// All three output files are opened before any input is read, so a failure here creates no
		// output; a FileNotFoundException message is returned from the first catch.
		try {
			fasta_os = new FastaSequenceOutputStream ( 
							new FileOutputStream ( output_file )
					);
			FastaSequenceOutputStream polymer_os = new FastaSequenceOutputStream ( 
							new FileOutputStream ( polymer_file )
					);

			FastaSequenceOutputStream length_os = new FastaSequenceOutputStream ( 
                    new FileOutputStream ( length_file )
            );
			
	        // reader of sequences in FastaFormat - use a parser suitable for format
	        SimpleFastaSequenceParser simple_parser = 
	        	new SimpleFastaSequenceParser();

	        // add filters to outputstream
	        List <BioSequenceFilterInterface<FastaSequence>> filter_list = 
	        	new ArrayList<BioSequenceFilterInterface<FastaSequence>>();
	        
			// minimum length
			if ( length_filter > 0 ) {
			    // The length filter receives length_os, so closing it is left to the filter from
			    // here on.
			    filter_list.add ( new BioSequenceLengthFilter(length_os, true, length_filter, BioSequenceLengthFilter.LENGTH_IS.MINIMUM) );
			} else {
			    length_os.close();
			}
			
			// Polymer length defaults to 3 when the option is absent; sequences with polymers
			// are also copied, annotated, to polymer_os by this filter.
			filter_list.add ( new BioSequencePolymerStatisticsFilter(polymer_os, true, getParameterInt(cmd_line, "polylength", 3)) );
			
	        // The filters run in list order: length first, when present, then polymer statistics.
	        FilteringBioSequenceOutputStream <FastaSequence> filtering_writer = 
	        	new FilteringBioSequenceOutputStream <FastaSequence> ( fasta_os, filter_list );

	        // Every input file is appended to the same filtering writer in the order returned, so
	        // the output holds the sequences of all inputs one after another.
	        for ( File inputfile : inputfiles ) {

	            // A new reader is opened for each file, while the single parser instance is shared
	            // across all of them.
	            GenericFastaInputStreamReader sequence_file_reader = 
	                new GenericFastaInputStreamReader( new FileInputStream (inputfile), simple_parser.getFormatDefinition() );

	            GenericEntry seq = null;
	            FastaSequence fasta_seq = null;
	            while((seq=sequence_file_reader.next())!=null) {

	                fasta_seq = simple_parser.parseEntry(seq.getContent(), true);

	                filtering_writer.write( fasta_seq );
	            }
	            sequence_file_reader.close();
	        }
	        // Only the filtering writer is closed here, and only when every file was read without
	        // an exception.
	        filtering_writer.close();
			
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

	/*
	 * Overridden methods
	 */

	public static String  COMMAND_NAME = "POLYFINDER";
	/**
	 * COMMAND_NAME is a public static field that is not final, so this returns whatever value it
	 * holds at call time.
	 */
	public String getCommandName () {
		return COMMAND_NAME;
	}

	public String toString() {
		return "Finds for all sequences the polymers.";
	}

	/**
	 * O, p and i are declared required; mi and pl are optional, and pl falls back to 3 where it is
	 * read.
	 */
	protected Options getCommandSpecificOptionsImplementation () {
		
		Options finder_options = new Options();
		Option option = new Option ( "O", "outputfile", true, "path to the outputfile");
		option.setRequired(true);
		finder_options.addOption(option);
		
		option = new Option ( "p", "polymerfinderfile", true, "path to the outputfile of the polymer finder");
		option.setRequired(true);
		finder_options.addOption(option);
		
		option = new Option ( "i", "inputfile", true, "path to the inputfile");
		option.setRequired(true);
		finder_options.addOption(option);
		
		option = new Option ( "mi", "minlength", true, "minlength of sequences");
        option.setRequired(false);
        finder_options.addOption(option);
        
        option = new Option ( "pl", "polylength", true, "length of polymer to register");
        option.setRequired(false);
        finder_options.addOption(option);
		
		return finder_options;
	}
	
	/**
	 * perform specific initialization for a command
	 * @return null, nothing to initialize
	 */
	protected String initializeCommandImplementation (CommandLine cmd_line, Options cmd_options ) {
		// nothing to do
		return null;
	}

	/**
	 * check parameters of a command
	 * @return always null
	 */
	public String checkParameters ( CommandLine cmd_line ) {
		// Returns null, so every command line passes this step.
		return null;
	}

}
