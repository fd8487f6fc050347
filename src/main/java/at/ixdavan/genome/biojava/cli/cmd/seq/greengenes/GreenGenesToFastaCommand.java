/*
 * Reads a Greengenes record file line by line and collects the field=value lines of the current
 * record in a map. It writes one fasta entry each time a record ends. Values are taken from the
 * map only at the END line, so the order of fields inside a record does not matter. A record
 * without an id or any sequence stops the conversion with an error. The number of written records
 * is printed once the file is done.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq.greengenes;

import at.ixdavan.genome.biojava.cli.pipeline.AbstractPipelineCommand;
import at.ixdavan.genome.biojava.seq.fasta.FastaSequence;
import at.ixdavan.genome.biojava.seq.fasta.writer.FastaSequenceOutputStream;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * Converts a Greengenes record file into a fasta file keyed by the Greengenes id (prokMSA_id), the
 * target format of the BLAT and linking steps. A record runs from a line "BEGIN" to a line "END"
 * and holds field=value lines; the sequence is the field unaligned_seq, or else aligned_seq without
 * its gap characters '-' and '.'.
 */
public class GreenGenesToFastaCommand extends AbstractPipelineCommand
{
	public static final String CMD_NAME = "GreenGenesToFasta";

	public GreenGenesToFastaCommand()
	{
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
		return "Converts a Greengenes record file into a fasta file";
	}

	@Override
	protected Options getCommandSpecificOptionsImplementation()
	{
		Options options = new Options();
		Option option = new Option("i", "inputfile", true, "path to the Greengenes record file (records of field=value lines from BEGIN to END, with the fields prokMSA_id and unaligned_seq or aligned_seq)");
		option.setRequired(true);
		options.addOption(option);

		option = new Option("o", "outputfile", true, "path to the fasta outputfile");
		option.setRequired(true);
		options.addOption(option);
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
		return checkFileValidityOfFileParameter(command, "inputfile");
	}

	@Override
	protected String executeCommandImplementation(CommandLine command, Options parameters)
	{
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(getParameterFile(command, "inputfile")));
			FastaSequenceOutputStream outputStream = new FastaSequenceOutputStream(new FileOutputStream(command.getOptionValue("outputfile")));
			// One map is reused for all records; BEGIN empties it so that fields of one record do
			// not reach the next.
			Map<String, String> record = new HashMap<String, String>();
			String line;
			long records = 0;

			while ((line = reader.readLine()) != null)
			{
				// Trimming lets indented lines and lines with trailing spaces still match BEGIN,
				// END and the field names.
				line = line.trim();
				int separator = line.indexOf('=');

				if (line.equals("BEGIN"))
				{
					record.clear();
				}
				else if (separator > 0)
				{
					record.put(line.substring(0, separator), line.substring(separator + 1));
				}
				else if (line.equals("END"))
				{
					String id = record.get("prokMSA_id");
					// unaligned_seq is used if present; otherwise the gap characters are stripped
					// from aligned_seq, so "AC-G..T" becomes "ACGT".
					String sequence = record.get("unaligned_seq");
					if (sequence == null && record.get("aligned_seq") != null)
						sequence = record.get("aligned_seq").replaceAll("[-.]", "");
					// The record number in the message counts from 1, since records holds only the
					// records already written.
					if (id == null || sequence == null)
						return "Greengenes record " + (records + 1) + " has no prokMSA_id or sequence";

					// The Greengenes id serves both as the fasta name and as its description.
					outputStream.write(new FastaSequence(id, sequence, id));
					records++;
				}
			}

			reader.close();
			outputStream.close();
			printMessage("\t" + records + " records converted\n");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return e.toString();
		}

		return null;
	}
}
