/*
 * Command-line entry point that registers named sequence-file subcommands and a required option
 * for choosing one of them. main hands the arguments to the inherited run_main. setSubCommands
 * fills the inherited sub_command_map_, and getAllCommonOptions supplies the option that names
 * which entry to use.
 */
package at.ixdavan.genome.biojava.cli.cmd;

import at.ixdavan.genome.biojava.cli.AbstractCommandLineProgram;
import at.ixdavan.genome.biojava.cli.cmd.seq.FastaHeaderGrepCommand;
import at.ixdavan.genome.biojava.cli.cmd.seq.FastaSplitterCommand;
import at.ixdavan.genome.biojava.cli.cmd.seq.fastq.FastqGrepCommand;
import at.ixdavan.genome.biojava.cli.cmd.seq.fastq.converter.Fasta2FastqConverterCommand;
import at.ixdavan.genome.biojava.cli.cmd.seq.fastq.converter.FastqConverterCommand;
import at.ixdavan.genome.biojava.cli.cmd.seq.filter.ApplyFastaFilterCommand;
import at.ixdavan.genome.biojava.cli.cmd.seq.filter.ApplyFastqFilterCommand;
import at.ixdavan.genome.biojava.cli.cmd.seq.filter.SamFilterCommand;
import at.ixdavan.genome.biojava.cli.cmd.seq.greengenes.GreenGenesToFastaCommand;
import at.ixdavan.genome.biojava.cli.cmd.seq.sam.SamCSTaggerCommand;
import at.ixdavan.genome.biojava.cli.cmd.seq.statistic.SamStatisticCommand;
import at.ixdavan.genome.biojava.cli.cmd.seq.trimmer.ApplyFastqTrimmerCommand;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class SequenceUtilityCLP extends AbstractCommandLineProgram{

	@Override
	public String getProgramName() {
		return "SequenceUtility";
	}

	@Override
	public String getUsageMessage() {
		return "IGB-CLI... utilities for manipulating sequence files";
	}

	@Override
	public void setSubCommands() {
		// The keys put here are the twelve names listed in the -c help text; adding or renaming a
		// command means updating both places.
		sub_command_map_.put("seqfafilter", new ApplyFastaFilterCommand());
		sub_command_map_.put("seqfqfilter", new ApplyFastqFilterCommand());
		sub_command_map_.put("seqfqtrimmer", new ApplyFastqTrimmerCommand());
		sub_command_map_.put("seqfqconverter", new FastqConverterCommand());
		sub_command_map_.put("seqfa2fqconverter", new Fasta2FastqConverterCommand());
		sub_command_map_.put("seqsamstatistic", new SamStatisticCommand());
		sub_command_map_.put("seqsamfilter", new SamFilterCommand());
		sub_command_map_.put("seqsamCStagger", new SamCSTaggerCommand());
		sub_command_map_.put("fqgrep", new FastqGrepCommand());
		sub_command_map_.put("grep", new FastaHeaderGrepCommand());
		sub_command_map_.put("greengeenesfaconverter", new GreenGenesToFastaCommand());		
		sub_command_map_.put("split", new FastaSplitterCommand());
	}

	@Override
	public Options getAllCommonOptions() {
		Options all_common_options = new Options();
		// The arguments are short name "c", long name "command", a flag saying the option takes a
		// value, and the help text.
		Option option = new Option(
				"c",
				"command",
				true,
				"define one of these commands:\n" +
						"\t[ seqfafilter | seqfqfilter | seqfqtrimmer | seqfqconverter | seqfa2fqconverter | seqsamstatistic | seqsamfilter |seqsamCStagger | greengeenesfaconverter | fqgrep | grep | split]");
		// With the option marked required, Commons CLI parsing rejects a command line that leaves
		// out -c/--command.
		option.setRequired(true);
		all_common_options.addOption(option);
		return all_common_options;
	}

	/**
	 * Builds the program and passes the raw arguments on; all parsing and dispatch happen inside
	 * the inherited run_main.
	 */
	public static void main(String[] args) {
		SequenceUtilityCLP sequenceUtilityCLP = new SequenceUtilityCLP();
		sequenceUtilityCLP.run_main(args);
	}
}
