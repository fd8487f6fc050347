/*
 * Converts the quality encoding of a FASTQ file and writes the result gzip-compressed. The
 * convert-from option selects Illumina2SangerConverter or Solexa2SangerConverter, and the chosen
 * one is attached as a manipulator to the output stream. Entries come from a FastqReader, are
 * parsed by a parser chosen from the file content, and are streamed to the output one at a time.
 * Because nothing is collected, memory use does not grow with file size. checkParameters validates
 * the input file and the format name before execution.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq.fastq.converter;

import at.ixdavan.genome.biojava.cli.pipeline.AbstractPipelineCommand;
import at.ixdavan.genome.biojava.io.GenericEntry;
import at.ixdavan.genome.biojava.seq.fastq.FastqParserFactory;
import at.ixdavan.genome.biojava.seq.fastq.FastqSequence;
import at.ixdavan.genome.biojava.seq.fastq.GenericFastqParser;
import at.ixdavan.genome.biojava.seq.fastq.converter.Illumina2SangerConverter;
import at.ixdavan.genome.biojava.seq.fastq.converter.Solexa2SangerConverter;
import at.ixdavan.genome.biojava.seq.fastq.reader.FastqReader;
import at.ixdavan.genome.biojava.seq.fastq.writer.FastqSequenceOutputStream;
import at.ixdavan.genome.biojava.seq.io.manipulator.BioSequenceManipulatorInterface;
import at.ixdavan.genome.biojava.seq.io.manipulator.ManipulatingBioSequenceOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * This class represents the FASTQ format conversion command.
 *
 */
public class FastqConverterCommand extends AbstractPipelineCommand
{
	/* Constants to handle file names. */
	private static final String GZIP_SUFFIX = ".gz";
	
	/**
	 * The command name of this command.
	 */
	public static final String CMD_NAME = "FastqConverter";
	
	/* source format definition constants */
	private static final String SOLEXA_FMT = "Solexa";
	/**
	 * Format names are compared ignoring case, so "solexa" and "SOLEXA" both match.
	 */
	private static final String ILLUMINA_FMT = "Illumina";
	
	/* command line options */
	public static final String OPTL_INPUTFILE = "inputfile";
	public static final String OPTS_INPUTFILE = "i";
	
	public static final String OPTL_OUTPUTFILE = "outputfile";
	public static final String OPTS_OUTPUTFILE = "o";
	
	public static final String OPTL_SOURCETYPE = "convert-from";
	public static final String OPTS_SOURCETYPE = "cf";
	
	public FastqConverterCommand(){
		super(false);
	}

	@Override
	public String getCommandName() {
		return CMD_NAME;
	}

	@Override
	protected Options getCommandSpecificOptionsImplementation() {
		Options options = new Options();
		
		Option option = new Option(OPTS_INPUTFILE, OPTL_INPUTFILE, true, "Path to fastq inputfile." );
		option.setRequired(true);
		options.addOption(option);
		
		option = new Option(OPTS_OUTPUTFILE, OPTL_OUTPUTFILE, true, "Path to the converted and gzipped fastq file.");
		option.setRequired(true);
		options.addOption(option);
		
		option = new Option(OPTS_SOURCETYPE, OPTL_SOURCETYPE, true, "Format of the fastq inputfile (either illumina or solexa, default value: illumina).");
		option.setRequired(false);
		options.addOption(option);
		
		return options;
	}

	@Override
	protected String initializeCommandImplementation(CommandLine command, Options parameters) {
		return null;
	}

	@Override
	protected String executeCommandImplementation(CommandLine command, Options parameters) {

		File inputFile = getParameterFile(command, OPTL_INPUTFILE);
		
		String convertedFilename = command.getOptionValue(OPTL_OUTPUTFILE);
		
		// Output is always gzipped: "out.fq" becomes "out.fq.gz".
		if(!convertedFilename.endsWith(GZIP_SUFFIX)){
			convertedFilename += GZIP_SUFFIX;
		}
		
		//define converter
		BioSequenceManipulatorInterface<FastqSequence> converter = new Illumina2SangerConverter();
		// Illumina is the default; only a Solexa value, ignoring case, replaces it, and
		// checkParameters already limits values to these two.
		if(command.hasOption(OPTL_SOURCETYPE) && SOLEXA_FMT.equalsIgnoreCase(command.getOptionValue(OPTL_SOURCETYPE))){
			converter = new Solexa2SangerConverter();
		}
		
		File outputFile = new File(convertedFilename);
		
		if ((outputFile == null) || (outputFile.isDirectory())){
			return "Invalid outputfile " + convertedFilename + " specified";
		}

		// Only the final name is kept and placed in the "outputdirectory" option's directory, or
		// the working directory if unset: "/tmp/a/out.fq" with outputdirectory "res" writes
		// "res/out.fq.gz".
		String outputname = outputFile.getName();
		if(command.hasOption("outputdirectory")) {
			 outputname = command.getOptionValue("outputdirectory") + File.separator + outputname;
		}
		
		try
		{
			// initialize the sequence reader
			GenericFastqParser fastqParser = FastqParserFactory.determineFastqFormat(inputFile);
			GenericEntry currentSequence = null;
			ManipulatingBioSequenceOutputStream<FastqSequence> outputStream = new ManipulatingBioSequenceOutputStream<FastqSequence>(new FastqSequenceOutputStream(new GZIPOutputStream(new FileOutputStream(outputname))));
			// Because the converter is attached to the stream, the loop below only parses and
			// writes each record.
			outputStream.addOutputManipulator(converter);
			FastqReader inputFileReader = new FastqReader(inputFile);
						
			printMessage("\tProgress:");
			long seq_counter = 0;
			FastqSequence sequence = null;

			while( (currentSequence = inputFileReader.next()) != null)
			{
				sequence = fastqParser.parseEntry(currentSequence.getContent(), true);
				outputStream.write(sequence);
				
				// The counter is tested before incrementing, so dots fall on records 1, 10001,
				// 20001 and so on, and only when not quiet.
				if (seq_counter++%10000 == 0)
				{
					if (!isQuiet()) System.out.print(".");
				}
			}
			printMessage("\tdone\n");
			
			// The reader and the output stream are closed only after the last record has been
			// written.
			inputFileReader.close();
			outputStream.close();
		
		}
		catch (Exception e)
		{
			// Any failure returns the message (the exception itself when it has none) and leaves
			// the reader and gzip stream unclosed, so a partial output file may remain.
			return e.getMessage() != null ? e.getMessage() : e.toString();
		}

		
		return null;
	}

	@Override
	public String checkParameters(CommandLine command) {
		// The input file is validated first, and its error message is returned at once.
		String fileCheck = checkFileValidityOfFileParameter(command, OPTL_INPUTFILE);
		if(fileCheck != null)
			return fileCheck;
		
		// Without convert-from nothing is checked and Illumina applies; a given value must be
		// Illumina or Solexa ignoring case, so "illumina" passes and "sanger" fails.
		if(command.hasOption(OPTL_SOURCETYPE)){
			if(!ILLUMINA_FMT.equalsIgnoreCase(command.getOptionValue(OPTL_SOURCETYPE))
					&& !SOLEXA_FMT.equalsIgnoreCase(command.getOptionValue(OPTL_SOURCETYPE))){
				return "Invalid source format type given: " + command.getOptionValue(OPTL_SOURCETYPE);
			}
		}	
		
		return null;
	}

}
