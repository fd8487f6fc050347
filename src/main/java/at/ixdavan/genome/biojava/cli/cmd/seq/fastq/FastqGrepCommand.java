/*
 * Filters a FASTQ file down to the entries selected by an index file and writes them
 * gzip-compressed. checkParameters runs first: it verifies both input files and rejects a sequence
 * file that opens as gzip. executeCommandImplementation then builds a FastqReader over the
 * sequence file and a gzipped FASTQ writer. It passes both, together with the index file, to
 * BioSequenceGrep, which does the matching. Exceptions are turned into the returned error message,
 * and null means success.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq.fastq;

import at.ixdavan.genome.biojava.cli.pipeline.AbstractPipelineCommand;
import at.ixdavan.genome.biojava.exception.GenericEntryReaderException;
import at.ixdavan.genome.biojava.seq.fastq.FastqSequence;
import at.ixdavan.genome.biojava.seq.fastq.SimpleFastqParser;
import at.ixdavan.genome.biojava.seq.fastq.reader.FastqReader;
import at.ixdavan.genome.biojava.seq.fastq.writer.FastqSequenceOutputStream;
import at.ixdavan.genome.biojava.seq.io.BioSequenceGrep;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class FastqGrepCommand extends AbstractPipelineCommand {
	private static final String GZIP_SUFFIX = ".gz";
	public static final String CMD_NAME = "FASTQ_GREP";

	/**
	 * Each option has a long and a short name; execution reads values by long name and
	 * checkParameters by short name, and commons-cli resolves both to the same option.
	 */
	public static final String OPTL_INDEX = "bsg-index";
	public static final String OPTS_INDEX = "bsgi";

	public static final String OPTL_SEQUENCE = "bsg-sequence";
	public static final String OPTS_SEQUENCE = "bsgs";

	public static final String OPTL_OUTPUT = "bsg-output";
	public static final String OPTS_OUTPUT = "bsgo";

	public FastqGrepCommand() {
		super(false);
	}

	public String getCommandName() {
		return CMD_NAME;
	}

	@Override
	protected Options getCommandSpecificOptionsImplementation() {
		Options opts = new Options();
		Option opt = new Option(OPTS_INDEX, OPTL_INDEX, true, "File path to headers to be grepped.");
		opt.setRequired(true);
		opts.addOption(opt);
		
		opt = new Option(OPTS_SEQUENCE, OPTL_SEQUENCE, true, "File path to fastq file.");
		opt.setRequired(true);
		opts.addOption(opt);
		
		opt = new Option(OPTS_OUTPUT, OPTL_OUTPUT, true, "Output file path.");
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
		File seqFile = getParameterFile(command, OPTL_SEQUENCE);
		File idxFile = getParameterFile(command, OPTL_INDEX);

		String outputFilename = command.getOptionValue(OPTL_OUTPUT);

		// The writer always gzips, so the suffix is forced: "hits" becomes "hits.gz" and "hits.gz"
		// is kept.
		if (!outputFilename.endsWith(GZIP_SUFFIX)) {
			outputFilename = outputFilename + GZIP_SUFFIX;
		}

		File outputFile = new File(outputFilename);

		// The directory test checks the name as given, relative to the working directory; the file
		// actually written is prefixed with the output directory below.
		if ((outputFile == null) || (outputFile.isDirectory())) {
			return "Invalid outputfile " + outputFilename + " specified";
		}

		// With no output directory configured the name is used unchanged, so it resolves against
		// the working directory unless it is absolute.
		String outputdir = "";
		if (getOutputDirectory() != null) {
			outputdir = getOutputDirectory() + File.separator;
		}

		try {
			// initialize the sequence reader
			FastqReader reader = new FastqReader(seqFile, new SimpleFastqParser());
			// and writer
			FastqSequenceOutputStream os = new FastqSequenceOutputStream(new GZIPOutputStream(new FileOutputStream(
					outputdir + outputFile)));

			// The quiet flag comes from a "quiet" option that is not defined among this command's
			// own options.
			BioSequenceGrep<FastqSequence> fqGrep = new BioSequenceGrep<FastqSequence>(reader, seqFile, command
					.hasOption("quiet"));
			//now grep
			fqGrep.grep(idxFile, os);
		} catch (FileNotFoundException e) {
			// Each branch, including failures inside grep, reports only the exception's message.
			return e.getMessage();
		} catch (GenericEntryReaderException e) {
			return e.getMessage();
		} catch (IOException e) {
			return e.getMessage();
		} catch (Exception e) {
			return e.getMessage();
		}

		return null;
	}

	@Override
	public String checkParameters(CommandLine command) {
		// Both input files must pass the base validity check before the gzip probe below opens the
		// sequence file.
		String error = checkFileValidityOfFileParameter(command, OPTS_INDEX);

		if (error != null) {
			return error;
		}
		error = checkFileValidityOfFileParameter(command, OPTS_SEQUENCE);
		if (error != null) {
			return error;
		}
		try (FileInputStream probe = new FileInputStream(new File(command.getOptionValue(OPTS_SEQUENCE)))) {
			// Opening succeeds only when the gzip header is present, which means a gzipped input
			// is rejected; the IOException for a plain file is the accepted case. The probe stream
			// is closed in both cases.
			new GZIPInputStream(probe);
			return "FastqGrepCommand does not support gzipped file as sequence input";
		} catch (IOException e) {
			return null;
		}
	}

}
