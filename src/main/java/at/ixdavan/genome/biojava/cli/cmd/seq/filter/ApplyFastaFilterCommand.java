/*
 * Filters a fasta file into an output fasta. The input format is detected first. A filtering
 * output stream is then built around a fasta writer and gets one filter per given option: id file,
 * tag and quality file. Every parsed entry is offered to that stream, and its write result decides
 * the accepted count in the closing message. checkParameters guarantees the option pairs that
 * execution later reads without checking them again.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq.filter;

import at.ixdavan.genome.biojava.cli.pipeline.AbstractPipelineCommand;
import at.ixdavan.genome.biojava.io.GenericEntryReader;
import at.ixdavan.genome.biojava.seq.fasta.FastaParserChooser;
import at.ixdavan.genome.biojava.seq.fasta.FastaSequence;
import at.ixdavan.genome.biojava.seq.fasta.GenericFastaParser;
import at.ixdavan.genome.biojava.seq.fasta.writer.FastaSequenceOutputStream;
import at.ixdavan.genome.biojava.seq.io.filter.FilteringBioSequenceOutputStream;
import at.ixdavan.genome.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * Applies the fasta filters of this package to a fasta file: the ids of an id file
 * ({@link Roche454IDFilter}), a leading tag ({@link TagFilter}) and a minimal mean quality of a
 * quality file ({@link Roche454QualityFilter}), each when its option is given. Sequences below the
 * quality are written to the output name with the suffix "_lowquality.fa".
 */
public class ApplyFastaFilterCommand extends AbstractPipelineCommand
{
	public static final String CMD_NAME = "FastaFilter";

	public ApplyFastaFilterCommand()
	{
		// false makes the base option outputdirectory optional; the output file name below is used
		// exactly as given and is not placed in any output directory.
		super(false);
	}

	@Override
	public String getCommandName()
	{
		return CMD_NAME;
	}

	@Override
	public String toString()
	{
		return "Filters a fasta file by ids, tag and mean quality";
	}

	@Override
	protected Options getCommandSpecificOptionsImplementation()
	{
		Options options = new Options();
		Option option = new Option("s", "sequencefile", true, "path to the fasta sequence inputfile");
		option.setRequired(true);
		options.addOption(option);

		option = new Option("o", "outputfile", true, "path to the fasta outputfile of the accepted sequences");
		option.setRequired(true);
		options.addOption(option);

		options.addOption(new Option("i", "idfile", true, "file with the accessions to keep, one per line"));
		options.addOption(new Option("t", "tag", true, "tag sequence the sequences to keep start with"));
		options.addOption(new Option("qf", "qualityfile", true, "quality file (fasta with numerical quality values) of the sequences"));
		options.addOption(new Option("mq", "minquality", true, "minimal mean quality of the sequences to keep, e.g. 20"));
		return options;
	}

	@Override
	protected String initializeCommandImplementation(CommandLine command, Options parameters)
	{
		return null;
	}

	@Override
	public String checkParameters(CommandLine command)
	{
		// The sequence file is always checked, the optional files only when their options are
		// given, and checking stops at the first error found.
		String check = checkFileValidityOfFileParameter(command, "sequencefile");

		if (check == null && command.hasOption("idfile"))
			check = checkFileValidityOfFileParameter(command, "idfile");

		// Giving either quality option makes both go through their checks; the quality file is
		// checked first, and its error is returned without the number being checked.
		if (check == null && (command.hasOption("qualityfile") || command.hasOption("minquality")))
		{
			check = checkFileValidityOfFileParameter(command, "qualityfile");
			if (check == null)
				check = checkDoubleParameterValidity(command, "minquality");
		}

		return check;
	}

	@Override
	protected String executeCommandImplementation(CommandLine command, Options parameters)
	{
		File sequenceFile = getParameterFile(command, "sequencefile");
		String outputFilename = command.getOptionValue("outputfile");

		try
		{
			// The format is detected before any output is created, so an unknown format returns an
			// error without creating the output file.
			GenericFastaParser parser = FastaParserChooser.determineFastaFormat(sequenceFile);
			if (parser == null)
				return "Unable to determine format of " + sequenceFile.getAbsolutePath();

			FilteringBioSequenceOutputStream<FastaSequence> outputStream =
				new FilteringBioSequenceOutputStream<FastaSequence>(new FastaSequenceOutputStream(new FileOutputStream(outputFilename)));

			if (command.hasOption("idfile"))
				outputStream.addFilter(new Roche454IDFilter(getParameterFile(command, "idfile")));

			if (command.hasOption("tag"))
				outputStream.addFilter(new TagFilter(new FastaSequence("tag", command.getOptionValue("tag"), "tag")));

			// Only qualityfile adds the quality filter; by then checkParameters has already
			// required minquality and checked it as a number, so reading it here needs no further
			// test.
			if (command.hasOption("qualityfile"))
				outputStream.addFilter(new Roche454QualityFilter(getParameterDouble(command, "minquality"), getParameterFile(command, "qualityfile"),
						new File(FileUtils.replaceFileExtension(outputFilename, "_lowquality.fa")), true, isQuiet()));

			GenericEntryReader<FastaSequence> reader = new GenericEntryReader<FastaSequence>(sequenceFile, parser);
			FastaSequence sequence;
			long sequences = 0;
			long accepted = 0;

			// Each entry is counted once and counts as accepted only when the filter stream's
			// write returns true; e.g. 100 entries with 10 rejected give the message "90/100
			// sequences accepted".
			while ((sequence = reader.nextParsedEntry()) != null)
			{
				if (outputStream.write(sequence))
					accepted++;
				sequences++;
			}

			reader.close();
			outputStream.close();
			printMessage("\t" + accepted + "/" + sequences + " sequences accepted\n");
		}
		catch (Exception e)
		{
			// Any failure, including an output path that cannot be opened, becomes the returned
			// error text, which executeCommand then records in the report.
			e.printStackTrace();
			return e.toString();
		}

		return null;
	}
}
