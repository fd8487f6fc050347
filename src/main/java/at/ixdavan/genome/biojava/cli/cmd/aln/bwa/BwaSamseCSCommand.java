/*
 * Builds the single-end BWA samse step of a cluster pipeline from command-line options. It mirrors
 * the paired-end command but takes one FASTQ file, one sai file, an optional reference prefix and
 * an optional top-hits limit. Options use the bwass prefix and are checked in checkParameters.
 * They are then copied into the job's parameter map under job-side names such as bwass-I, and the
 * job and its .bam and .log result files are registered under CMD_NAME. checkParameters and
 * initializeCommandImplementation both return null on success and a message otherwise.
 */
package at.ixdavan.genome.biojava.cli.cmd.aln.bwa;

import at.ixdavan.genome.biojava.cli.cmd.GenomeReferenceHelper;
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

public class BwaSamseCSCommand extends AbstractClusterPipelineCommand {

	public static final String CMD_NAME = "BWA_SAMSE";

	/**
	 * Long and short names all start with bwass, which keeps them apart from the bwasp names of
	 * the paired-end command. The job-side names used later differ again, for example bwass-I for
	 * this input file.
	 */
	public static final String OPTL_INPUTFILE = "bwass-inputfile";
	public static final String OPTS_INPUTFILE = "bwassI";

	public static final String OPTL_SAIFILE = "bwass-saifile";
	public static final String OPTS_SAIFILE = "bwassS";
	
	public static final String OPTL_PREFIX = "bwass-prefix";
	public static final String OPTS_PREFIX = "bwassP";
	
	public static final String OPTL_N_TOP_HITS = "bwass-n-top-hits";
	public static final String OPTS_N_TOP_HITS = "bwassn";

	public static final String OPTL_RESULTPREFIX = "bwass-result";
	public static final String OPTS_RESULTPREFIX = "bwassR";
	
	@Override
	public String getCommandName()
	{
		return CMD_NAME;
	}

	@Override
	protected Options getCommandSpecificOptionsImplementation() {
		// The input file, sai file and result prefix are required; the reference prefix and
		// top-hits options are optional.
		Options bwa_options = new Options();

		Option option = new Option(OPTS_INPUTFILE, OPTL_INPUTFILE, true,
								   "Short read file in Fastq format.");
		option.setRequired(true);
		bwa_options.addOption(option);

		option = new Option(OPTS_SAIFILE, OPTL_SAIFILE, true,
		   "Input sai file.");
		option.setRequired(true);
		bwa_options.addOption(option);
		
		option = new Option(OPTS_PREFIX, OPTL_PREFIX, true, GenomeReferenceHelper.OPTION_MSG);
				option.setRequired(false);
				bwa_options.addOption(option); 

		option = new Option(OPTS_N_TOP_HITS, OPTL_N_TOP_HITS, true,
		   "Maximum number of alignments to output in the XA tag for reads paired " +
		   "properly. If a read has more than INT hits, the XA tag will " +
		   "not be written. [default value: 3]"  );
		option.setRequired(false);
		bwa_options.addOption(option);

		option = new Option(OPTS_RESULTPREFIX, OPTL_RESULTPREFIX, true,
		   "Resulting sam file prefix"  );
		option.setRequired(true);
		bwa_options.addOption(option);
		
		return bwa_options;
	}

	@Override
	protected String initializeCommandImplementation(CommandLine command, Options parameters) {
		
		// The paired-end command in this package uses BWA_SAMPE.
		ClusterJobInterface bwa_job = this.getJobFactory().getInstance(PipelineJobFactory.BWA_SAMSE);
		Map<String, ParameterValueInterface> parameter_map = initParameterMap(bwa_job);

		try {
			// Both inputs are set unconditionally, while the optional values below are added only
			// when given.
			setInputFileByName(command, parameter_map, bwa_job, OPTL_INPUTFILE, "bwass-I");
			setInputFileByName(command, parameter_map, bwa_job, OPTL_SAIFILE, "bwass-S");
			
			if (command.hasOption(OPTL_PREFIX))
			{
				addToParameterMap(command, parameter_map, OPTL_PREFIX, "bwass-P");
			}
			
			if (command.hasOption(OPTL_N_TOP_HITS))
			{
				addToParameterMap(command, parameter_map, OPTL_N_TOP_HITS, "bwass-n");
			}
			bwa_job.setParameters(parameter_map);
		}
		catch (IOException e) {
			// A failure returns its message before registration, so no job or result file is
			// recorded.
			e.printStackTrace();
			return e.getMessage();
		} catch (ClusterJobException e) {
			e.printStackTrace();
			return e.getMessage();
		}
		
		// Result files follow the prefix, so a bwass-result value of sample gives sample.bam and
		// sample.log.
		this.registerClusterJob(getCommandName(), bwa_job);
		this.registerClusterJobFile(getCommandName(), "bamfile", 
									command.getOptionValue(OPTL_RESULTPREFIX) + ".bam", JobFileMapping.JobFileType.RESULT_FILE);
		this.registerClusterJobFile(getCommandName(), "logfile", 
									command.getOptionValue(OPTL_RESULTPREFIX) + ".log", JobFileMapping.JobFileType.RESULT_FILE);
		
		return null;
	}
	
	@Override
	public String checkParameters(CommandLine command)
	{		
		// A reference prefix error is returned first, before the top-hits value is parsed.
		String prefix_error = GenomeReferenceHelper.checkParameters(command,
																	BwaSamseCSCommand.OPTS_PREFIX,
																	BwaSamseCSCommand.OPTL_PREFIX);
		if (prefix_error!= null)
		{
			return prefix_error;
		}
		
		if (command.hasOption(BwaSamseCSCommand.OPTL_N_TOP_HITS))
		{
			try
			{
				int n_top_hits = Integer.parseInt(command.getOptionValue(BwaSamseCSCommand.OPTL_N_TOP_HITS));
				
				// -1 is the only non-positive value allowed: -1, 1 and 3 pass, while 0 and -2
				// return the message below.
				if ((n_top_hits != -1) && (n_top_hits < 1))
				{
					return "Invalid option value: " +
						   "Opton " + BwaSamseCSCommand.OPTS_N_TOP_HITS + "|" + 
						   			  BwaSamseCSCommand.OPTL_N_TOP_HITS + 
						   " must be either -1 or > 0.";
				}
			}
			catch (NumberFormatException e)
			{
				// Text that parseInt cannot read, such as three or 2.5, returns the exception's
				// message.
				return "Invalid option value: " +
					   "Opton " + BwaSamseCSCommand.OPTS_N_TOP_HITS + "|" + 
					   			  BwaSamseCSCommand.OPTL_N_TOP_HITS + 
					   ": " + e.getMessage();
			}
		}
		
		// Null means all checks passed.
		return null;
	}
}
