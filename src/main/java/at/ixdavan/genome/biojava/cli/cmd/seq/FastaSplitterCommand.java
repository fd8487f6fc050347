package at.ixdavan.genome.biojava.cli.cmd.seq;

import at.ixdavan.genome.biojava.cli.AbstractCommand;
import at.ixdavan.genome.biojava.cli.CommandIntegrityException;
import at.ixdavan.genome.biojava.exception.GenericEntryReaderException;
import at.ixdavan.genome.biojava.io.GenericEntryReader;
import at.ixdavan.genome.biojava.seq.fasta.FastaFormatDefinition;
import at.ixdavan.genome.biojava.seq.fasta.FastaParserChooser;
import at.ixdavan.genome.biojava.seq.fasta.FastaSequence;
import at.ixdavan.genome.biojava.seq.fasta.GenericFastaParser;
import at.ixdavan.genome.biojava.seq.fasta.writer.FastaSequenceOutputStream;
import at.ixdavan.genome.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * This command splits a fasta file into a number of separate files.
 *  
 */
public class FastaSplitterCommand extends AbstractCommand  {

	public FastaSplitterCommand() {
		super();
	}
	
	/**
	 * executes the command
	 * @return debugstring in case of errors or null if no error occurred
	 */
	public String executeCommand ( CommandLine cmd_line, Options cmd_options ) {
		
		File sequence_file = this.getParameterFile(cmd_line, "s");
		File outputdir = this.getParameterDirectory(cmd_line, "outputdirectory", true);
		
		String ret = null;

		int splits = 8;
		if ( cmd_line.hasOption("n") ) {
			splits = getParameterInt(cmd_line, "n");
		}
		
		String prefix = "out";
		if ( cmd_line.hasOption("op") ) {
			prefix = cmd_line.getOptionValue("op");
		}

		String suffix = ".fa";
		if ( cmd_line.hasOption("os") ) {
			suffix = cmd_line.getOptionValue("os");
		}
		
		try {
			// The file is read once here to count entries and again below to write them, so the
			// count and the stream must refer to the same file.
			long numberofentries = FileUtils.countEntries(sequence_file, new FastaFormatDefinition());
			FileInputStream is = new FileInputStream(sequence_file);
			
			// The parser is chosen from the file content instead of being fixed, so differing
			// fasta header layouts are handled.
			GenericFastaParser parser = FastaParserChooser.determineFastaFormat(sequence_file);
	        
			GenericEntryReader<FastaSequence> reader = 
				new GenericEntryReader<FastaSequence> ( is, parser );
			
			// Integer division; e.g. 100 entries in 8 splits gives 12 entries in each of the first
			// 7 files, and the remainder (16) goes to the last file.
			long increment = numberofentries / splits;
			boolean done = false;
			// A split count of zero makes the division above throw, which is caught and returned
			// as the error message.
			for ( int i=1; i<=splits; i++ ) {
				File outputfile = new File(outputdir, prefix+i+suffix);
				FileOutputStream os = new FileOutputStream(outputfile);
				FastaSequenceOutputStream fos = new FastaSequenceOutputStream(os);
				int seqs = 0; 
				// the last file takes all remaining sequences
				while ( !done && (seqs < increment || i==splits )) {
					FastaSequence seq = reader.nextParsedEntry();
					if ( seq == null ) {
						done = true;
						break;
					}
					fos.write(seq);
					seqs++;
				}
				fos.close();
				os.close();
			}
			
			reader.close();
			is.close();			
            
		} catch (IOException e) {
			e.printStackTrace();
			ret = e.getMessage();
		} catch (GenericEntryReaderException e) {
			e.printStackTrace();
			ret = e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
            ret = e.getMessage() != null ? e.getMessage() : e.toString();
		} 
		
		// Null means success; otherwise the message of the caught exception (or the exception
		// itself when it has none) is returned.
		return ret;
		

	}
	
	/**
	 * command description
	 */
	public String toString() {
		return "Splits fasta file into separate files.";
	}
	
	/**
	 * no additional parameter checks are done by this command
	 * @return always null
	 */
	public String checkParameters ( CommandLine cmd_line ) {
		return null;
	}
	
	/**
	 * setup of command specific parameters which extend the general parameters of the CLICommand 
	 * will be added by the super-class
	 * @return commandline options of the command
	 * @throws CommandIntegrityException
	 */
	public Options getCommandSpecificOptions() throws CommandIntegrityException {
		
		Options headermatcher_options = new Options();
		Option option = new Option ( "s", "sequencefile", true, "path to the fasta sequence inputfile");
		option.setRequired(true);
		headermatcher_options.addOption(option);

		option = new Option ( "o", "outputdirectory", true, "path to the outputdirectory");
		option.setRequired(true);
		headermatcher_options.addOption(option);
		
		option = new Option ( "op", "outputfilenameprefix", true, "prefix of outputfilenames. default is 'out'");
		option.setRequired(false);
		headermatcher_options.addOption(option);
		
		option = new Option ( "os", "outputfilenamesuffix", true, "suffix of outputfilenames. default is '.fa'");
		option.setRequired(false);
		headermatcher_options.addOption(option);
		
		option = new Option ( "n", "numberofsplits", true, "number of resultfiles. default is 8");
		option.setRequired(false);
		headermatcher_options.addOption(option);
		
		return headermatcher_options;
	}
}
