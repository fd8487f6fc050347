/*
 * Merges a FASTA sequence file and a matching FASTA-formatted quality file into one gzipped FASTQ
 * file. Both inputs are read by generic entry readers using the FASTA format definition. They are
 * passed with a FASTQ writer to FastqFromFastaConverter, which does the pairing and conversion.
 * The command itself only opens the streams, forces the .gz suffix and closes the readers and the
 * writer afterwards. checkParameters validates both inputs beforehand, and execution returns null
 * on success or an error message.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq.fastq.converter;

import at.ixdavan.genome.biojava.cli.pipeline.AbstractPipelineCommand;
import at.ixdavan.genome.biojava.exception.GenericEntryReaderException;
import at.ixdavan.genome.biojava.io.GenericEntryReader;
import at.ixdavan.genome.biojava.seq.fasta.FastaFormatDefinition;
import at.ixdavan.genome.biojava.seq.fasta.FastaSequence;
import at.ixdavan.genome.biojava.seq.fasta.parser.SimpleFastaSequenceParser;
import at.ixdavan.genome.biojava.seq.fastq.converter.FastqFromFastaConverter;
import at.ixdavan.genome.biojava.seq.fastq.converter.FastqFromFastaConverterInterface;
import at.ixdavan.genome.biojava.seq.fastq.writer.FastqSequenceOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class Fasta2FastqConverterCommand extends AbstractPipelineCommand {

	public static final String CMD_NAME = "FASTA2FASTQ";

	/**
	 * In each pair, the short option name is the long one without its hyphen.
	 */
	public static final String OPTL_FAFILE = "fa2fq-fai";
	public static final String OPTS_FAFILE = "fa2fqfai";

	public static final String OPTL_QUALFILE = "fa2fq-qui";
	public static final String OPTS_QUALFILE = "fa2fqqui";

	public static final String OPTL_OUTPUTFILE = "fa2fq-o";
	public static final String OPTS_OUTPUTFILE = "fa2fqo";

	public Fasta2FastqConverterCommand() {
		super(false);
	}

	public String getCommandName() {
		return CMD_NAME;
	}

	@Override
	protected Options getCommandSpecificOptionsImplementation() {
		Options opts = new Options();
		Option opt = new Option(OPTS_FAFILE, OPTL_FAFILE, true, "Fasta input file.");
		opt.setRequired(true);
		opts.addOption(opt);
		
		opt = new Option(OPTS_QUALFILE, OPTL_QUALFILE, true, "Quality input file.");
		opt.setRequired(true);
		opts.addOption(opt);

		
		opt = new Option(OPTS_OUTPUTFILE, OPTL_OUTPUTFILE, true, "Gzipped result file.");
		opt.setRequired(true);
		opts.addOption(opt);

		return opts;
	}

	@Override
	protected String initializeCommandImplementation(CommandLine command,
			Options parameters) {
		return null;
	}

	@Override
	protected String executeCommandImplementation(CommandLine command,
			Options parameters) {

		String outputFilename = command.getOptionValue(OPTL_OUTPUTFILE);

		// Output is always gzip-compressed, so the suffix is appended when absent: "reads.fq"
		// becomes "reads.fq.gz".
		if (!outputFilename.endsWith(".gz")) {
			outputFilename += ".gz";
		}

		// The name is not joined with the output directory, so it resolves against the working
		// directory unless it is absolute.
		File outputFile = new File(outputFilename);

		if ((outputFile == null) || (outputFile.isDirectory())) {
			return "Invalid outputfile " + outputFilename + " specified";
		}
		
		try {
			InputStream seqIs = new FileInputStream(getParameterFile(command,OPTL_FAFILE));
			InputStream qualIs = new FileInputStream(getParameterFile(command, OPTL_QUALFILE));
			// Constructing GZIPOutputStream writes the gzip header at once, so the output file
			// exists even if the conversion fails later.
			GZIPOutputStream os = new GZIPOutputStream(new FileOutputStream(outputFile));
			// The converter gets the FASTA parser and the shared "quiet" flag, while the readers
			// below get only a format definition.
			FastqFromFastaConverterInterface converter = new FastqFromFastaConverter(new SimpleFastaSequenceParser(), command.hasOption("quiet"));
			
			GenericEntryReader<FastaSequence> seqReader = new GenericEntryReader<FastaSequence>(seqIs, new FastaFormatDefinition());
			GenericEntryReader<FastaSequence> qualReader = new GenericEntryReader<FastaSequence>(qualIs, new FastaFormatDefinition());
			
			FastqSequenceOutputStream writer = new FastqSequenceOutputStream(os);
			//now convert
			converter.convert(seqReader, qualReader, writer);
			
			// These closes run only after a successful conversion; any exception skips them.
			seqReader.close();
			qualReader.close();
			writer.close();
		} catch (FileNotFoundException e) {
			return e.getMessage();
		} catch (GenericEntryReaderException e) {
			return e.getMessage();
		} catch (Exception e) {
			// Falls back to toString when the exception has no message, so this branch always
			// returns non-null text.
			return e.getMessage() != null ? e.getMessage() : e.toString();
		}

		return null;
	}

	@Override
	public String checkParameters(CommandLine command) {
		// Only the two inputs are checked; the required output option is enforced by commons-cli
		// parsing and its path is checked during execution.
		String error = checkFileValidityOfFileParameter(command, OPTL_FAFILE);

		if (error != null) {
			return error;
		}
		error = checkFileValidityOfFileParameter(command, OPTL_QUALFILE);
		if (error != null) {
			return error;
		}
		return null;
	}

}
