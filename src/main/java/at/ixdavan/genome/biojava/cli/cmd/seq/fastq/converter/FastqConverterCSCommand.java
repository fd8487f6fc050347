/*
 * Sets up a FASTQ conversion to run as a cluster job instead of locally.
 * initializeCommandImplementation gets the FASTQ_CONVERTER job from the job factory. It fills the
 * job's parameter map with the input file and, when given, the convert-from value. It then
 * registers the job, and the output file as its result, under this command's name. The options
 * mirror those of the local converter command, but checkParameters validates nothing.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq.fastq.converter;

import at.ixdavan.genome.biojava.cli.pipeline.AbstractClusterPipelineCommand;
import at.ixdavan.genome.biojava.cli.pipeline.JobFileMapping;
import at.ixdavan.genome.biojava.cli.pipeline.cluster.PipelineJobFactory;
import at.ixdavan.genome.clusterclient.ClusterJobInterface;
import at.ixdavan.genome.clusterclient.exception.ClusterJobException;
import at.ixdavan.genome.clusterservice.servicedefinition.parametervalues.ParameterValueInterface;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class FastqConverterCSCommand extends AbstractClusterPipelineCommand {

	/**
	 * The command name of this command.
	 */
	public static final String CMD_NAME = "FASTQ_CONVERTER";

	@Override
	public String getCommandName() {
		return CMD_NAME;
	}

	@Override
	protected Options getCommandSpecificOptionsImplementation() {
		Options converterOptions = new Options();

		Option option = new Option(
				"i",
				"inputfile",
				true,
				"Path to fastq inputfile.");
		option.setRequired(true);
		converterOptions.addOption(option);

		option = new Option(
				"o",
				"outputfile",
				true,
				"Path to the converted and gzipped fastq file.");
		option.setRequired(true);
		converterOptions.addOption(option);

		option = new Option(
				"cf",
				"convert-from",
				true,
				"Format of the fastq inputfile (either illumina or solexa, default value: illumina).");
		option.setRequired(false);
		converterOptions.addOption(option);

		return converterOptions;
	}

	@Override
	protected String initializeCommandImplementation(CommandLine command,
			Options parameters) {

		// Get jobType associated with service.
		ClusterJobInterface fastqConverterJob = getJobFactory().getInstance(PipelineJobFactory.FASTQ_CONVERTER);

		// Get initialized parameter map for that jobType.
		Map<String, ParameterValueInterface> parameter_map = initParameterMap(fastqConverterJob);

		// Add input files to parameter_map.
		try {
			// Sets the input file on the job under "inputfile"; an IO or cluster error returns its
			// message before anything is registered.
			setInputFileByName(command, parameter_map, fastqConverterJob,
					"inputfile");
			
			// convert-from is copied only when present; otherwise the value prepared by
			// initParameterMap is left unchanged.
			if (command.hasOption("convert-from")) {
				addToParameterMap(command, parameter_map, "convert-from");
			}

			// now fill the parameters and set them.
			fastqConverterJob.setParameters(parameter_map);
		} catch (IOException e) {
			e.printStackTrace();
			return e.getMessage();
		} catch (ClusterJobException e) {
			e.printStackTrace();
			return e.getMessage();
		}
		// Register clusterJob and result files.
		registerClusterJob(getCommandName(), fastqConverterJob);
		// The output path is registered as given and is not put into the parameter map; this runs
		// only when setParameters succeeded.
		registerClusterJobFile(getCommandName(), "outputfile",
				command.getOptionValue("outputfile"),
				JobFileMapping.JobFileType.RESULT_FILE);

		return null;
	}

	@Override
	public String checkParameters(CommandLine command) {
		// Always null: neither the input path nor the convert-from value is checked before the job
		// is built.
		return null;
	}

}
