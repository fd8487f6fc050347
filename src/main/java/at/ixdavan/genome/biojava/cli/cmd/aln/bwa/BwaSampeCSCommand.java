/*
 * Builds the paired-end BWA sampe step of a cluster pipeline from command-line options.
 * getCommandSpecificOptionsImplementation declares the options, and checkParameters validates the
 * reference prefix and two numeric limits. initializeCommandImplementation copies the two FASTQ
 * and two sai inputs, plus any tuning options that were given, into the job's parameter map under
 * job-side names. It then registers the job and its .bam and .log result files under CMD_NAME.
 * Both methods report a problem as a returned message string and success as null.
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

public class BwaSampeCSCommand extends AbstractClusterPipelineCommand {


	/**
	 * Name under which the job and its result files are registered; getCommandName returns it.
	 */
	public static final String CMD_NAME = "BWA_SAMPE";

	/**
	 * Each option has a long (OPTL_) and a short (OPTS_) name, and every one starts with bwasp,
	 * which keeps them apart from the bwass names of the single-end command. The names handed to
	 * the job differ from both; this option, for example, is passed as bwasp-f.
	 */
	public static final String OPTL_FQ1FILE = "bwasp-fq1file";
	public static final String OPTS_FQ1FILE = "bwaspf";

	public static final String OPTL_FQ2FILE = "bwasp-fq2file";
	public static final String OPTS_FQ2FILE = "bwaspF";

	public static final String OPTL_SAI1FILE = "bwasp-sai1file";
	public static final String OPTS_SAI1FILE = "bwaspi"; 

	public static final String OPTL_SAI2FILE = "bwasp-sai2file";
	public static final String OPTS_SAI2FILE = "bwaspI";

	public static final String OPTL_PREFIX = "bwasp-prefix";
	public static final String OPTS_PREFIX = "bwaspP";
	
	public static final String OPTL_MAX_INSERT_SIZE = "bwasp-max-insert-size";
	public static final String OPTS_MAX_INSERT_SIZE = "bwaspa";

	public static final String OPTL_MAX_OCCURRENCES = "bwasp-max-occurrences";
	public static final String OPTS_MAX_OCCURRENCES = "bwaspo";

	public static final String OPTL_N_TOP_HITS = "bwasp-n-top-hits";
	public static final String OPTS_N_TOP_HITS = "bwaspn";
	
	public static final String OPTL_NP_TOP_HITS = "bwasp-N-top-hits";
	public static final String OPTS_NP_TOP_HITS = "bwaspN";
	
	public static final String OPTL_CHIMERIC_RATE = "bwasp-chimeric-rate";
	public static final String OPTS_CHIMERIC_RATE = "bwaspc";
	
	public static final String OPTL_PRELOAD = "bwasp-preload";
	public static final String OPTS_PRELOAD = "bwaspp";
	
	public static final String OPTL_SW = "bwasp-sw";
	public static final String OPTS_SW = "bwasps";
	
	/**
	 * Unlike the other long names, this one is bwasp-A, which is also the job-side name it is
	 * passed under in initializeCommandImplementation.
	 */
	public static final String OPTL_DISABLE_INSERT_SIZE_ESTIMATE = "bwasp-A";
	public static final String OPTS_DISABLE_INSERT_SIZE_ESTIMATE = "bwaspA";

	public static final String OPTL_RESULTPREFIX = "bwasp-result";
	public static final String OPTS_RESULTPREFIX = "bwaspR";
	
	
	
	@Override
	public String getCommandName()
	{
		return CMD_NAME;
	}

	@Override
	protected Options getCommandSpecificOptionsImplementation() {
		// The four input files and the result prefix are marked required and the rest are
		// optional. Options built with false as the third argument take no value and act as
		// switches.
		Options bwa_options = new Options();

		Option option = new Option(OPTS_FQ1FILE, OPTL_FQ1FILE, true,
								   "Short read 1 file in Fastq format.");
		option.setRequired(true);
		bwa_options.addOption(option);
		
		option = new Option(OPTS_FQ2FILE, OPTL_FQ2FILE, true,
				   "Short read 2 file in Fastq format.");
		option.setRequired(true);
		bwa_options.addOption(option);

		option = new Option(OPTS_SAI1FILE, OPTL_SAI1FILE, true,
		   "Input sai 1 file.");
		option.setRequired(true);
		bwa_options.addOption(option);

		option = new Option(OPTS_SAI2FILE, OPTL_SAI2FILE, true,
		   "Input sai 2 file.");
		option.setRequired(true);
		bwa_options.addOption(option);

		option = new Option(OPTS_N_TOP_HITS, OPTL_N_TOP_HITS, true,
		   "Maximum number of alignments to output in the XA tag for reads paired " +
		   "properly. If a read has more than INT hits, the XA tag will " +
		   "not be written. [default value: 3] "  );
		option.setRequired(false);
		bwa_options.addOption(option);

		option = new Option(OPTS_NP_TOP_HITS, OPTL_NP_TOP_HITS, true,
		   "Maximum number of alignments to output in the XA tag for " +
		   "disconcordant read pairs (excluding singletons). If a read " +
		   "has more than INT hits, the XA tag will not be written. " +
		   "[default value: 10] "  );
		option.setRequired(false);
		bwa_options.addOption(option);
		
		option = new Option(OPTS_CHIMERIC_RATE, OPTL_CHIMERIC_RATE, true,
				   "prior of chimeric rate [default value: 1.0e-05]"  );
				option.setRequired(false);
				bwa_options.addOption(option);
		
		// The reference prefix takes its help text from GenomeReferenceHelper, and the same helper
		// validates it in checkParameters.
		option = new Option(OPTS_PREFIX, OPTL_PREFIX, true, GenomeReferenceHelper.OPTION_MSG);
				option.setRequired(false);
				bwa_options.addOption(option); 
		
		option = new Option(OPTS_RESULTPREFIX, OPTL_RESULTPREFIX, true,
		   "Resulting sam file prefix"  );
		option.setRequired(true);
		bwa_options.addOption(option);

		option = new Option(OPTS_MAX_INSERT_SIZE, OPTL_MAX_INSERT_SIZE, true,
		   "maximum insert size [default value: 500]"  );
		option.setRequired(false);
		bwa_options.addOption(option);
		
		option = new Option(OPTS_MAX_OCCURRENCES, OPTL_MAX_OCCURRENCES, true,
		   "maximum occurrences for one end [default value: 100000]"  );
		option.setRequired(false);
		bwa_options.addOption(option);
		
		option = new Option(OPTS_PRELOAD, OPTL_PRELOAD, false,
				   "preload index into memory (for base-space reads only)"  );
		option.setRequired(false);
		bwa_options.addOption(option);
		
		option = new Option(OPTS_SW, OPTL_SW, false,
				   "disable Smith-Waterman for the unmapped mate"  );
		option.setRequired(false);
		bwa_options.addOption(option);
		
		// setRequired is not called here, so this switch keeps the Commons CLI default of not
		// required.
		option = new Option(OPTS_DISABLE_INSERT_SIZE_ESTIMATE, OPTL_DISABLE_INSERT_SIZE_ESTIMATE, false,
				   "disable insert size estimate (force -s)"  );
		bwa_options.addOption(option);
		
		return bwa_options;
	}

	@Override
	protected String initializeCommandImplementation(CommandLine command, Options parameters) {
		
		// The single-end command in this package uses BWA_SAMSE, so the two must not be swapped.
		ClusterJobInterface bwa_job = this.getJobFactory().getInstance(PipelineJobFactory.BWA_SAMPE);
		// The map is filled locally and handed to the job in the single setParameters call below.
		Map<String, ParameterValueInterface> parameter_map = initParameterMap(bwa_job);

		try {
			// The four inputs are set unconditionally. Each call pairs a long option name with the
			// job-side name, so the value of bwasp-fq1file goes under bwasp-f.
			setInputFileByName(command, parameter_map, bwa_job, OPTL_FQ1FILE, "bwasp-f");
			setInputFileByName(command, parameter_map, bwa_job, OPTL_FQ2FILE, "bwasp-F");
			setInputFileByName(command, parameter_map, bwa_job, OPTL_SAI1FILE, "bwasp-i");
			setInputFileByName(command, parameter_map, bwa_job, OPTL_SAI2FILE, "bwasp-I");
			
			// Valued options are added only when present on the command line, so an omitted option
			// adds no entry to the map.
			if (command.hasOption(OPTL_PREFIX))
			{
				addToParameterMap(command, parameter_map, OPTL_PREFIX, "bwasp-P");
			}
			
			if (command.hasOption(OPTL_MAX_INSERT_SIZE))
			{
				addToParameterMap(command, parameter_map, OPTL_MAX_INSERT_SIZE, "bwasp-a");
			}
			
			if (command.hasOption(OPTL_MAX_OCCURRENCES))
			{
				addToParameterMap(command, parameter_map, OPTL_MAX_OCCURRENCES, "bwasp-o");
			}
			
			if (command.hasOption(OPTL_N_TOP_HITS))
			{
				addToParameterMap(command, parameter_map, OPTL_N_TOP_HITS, "bwasp-n");
			}
			
			if (command.hasOption(OPTL_NP_TOP_HITS))
			{
				addToParameterMap(command, parameter_map, OPTL_NP_TOP_HITS, "bwasp-N");
			}
			
			if (command.hasOption(OPTL_CHIMERIC_RATE))
			{
				addToParameterMap(command, parameter_map, OPTL_CHIMERIC_RATE, "bwasp-c");
			}
			
			// Switches carry no value; only the job-side name is added when the switch was given.
			if (command.hasOption(OPTL_PRELOAD))
			{
				addSwitchToParameterMap(command, parameter_map, "bwasp-p");
			}
			
			if (command.hasOption(OPTL_SW))
			{
				addSwitchToParameterMap(command, parameter_map, "bwasp-s");
			}
			
			if (command.hasOption(OPTL_DISABLE_INSERT_SIZE_ESTIMATE))
			{
				addSwitchToParameterMap(command, parameter_map, "bwasp-A");
			}
			
			// This is reached only if every input and option above was added without an
			// IOException or ClusterJobException.
			bwa_job.setParameters(parameter_map);
		}
		catch (IOException e) {
			// Either failure stops setup before anything is registered, and the exception message
			// becomes the return value, so a non-null string means setup failed.
			e.printStackTrace();
			return e.getMessage();
		} catch (ClusterJobException e) {
			e.printStackTrace();
			return e.getMessage();
		}
		
		// Registration happens only after the parameters are set. Result file names come from the
		// result prefix, so a prefix of run1 yields run1.bam and run1.log, keyed bamfile and
		// logfile.
		this.registerClusterJob(getCommandName(), bwa_job);
		this.registerClusterJobFile(getCommandName(), "bamfile", 
									command.getOptionValue(OPTL_RESULTPREFIX) + ".bam", JobFileMapping.JobFileType.RESULT_FILE);
		this.registerClusterJobFile(getCommandName(), "logfile", 
									command.getOptionValue(OPTL_RESULTPREFIX) + ".log", JobFileMapping.JobFileType.RESULT_FILE);
		
		// Null tells the caller that setup succeeded.
		return null;
	}
	
	@Override
	public String checkParameters(CommandLine command)
	{		
		// The reference prefix is checked first, and its error, if any, is returned before the
		// numeric options are examined.
		String prefix_error = GenomeReferenceHelper.checkParameters(command,
																	BwaSampeCSCommand.OPTS_PREFIX,
																	BwaSampeCSCommand.OPTL_PREFIX);
		if (prefix_error!= null)
		{
			return prefix_error;
		}
		
		// Only the insert size and occurrence limits are parsed here; the other valued options are
		// passed to the job as typed.
		if (command.hasOption(BwaSampeCSCommand.OPTL_MAX_INSERT_SIZE))
		{
			try
			{
				int max_insert_size = Integer.parseInt(command.getOptionValue(BwaSampeCSCommand.OPTL_MAX_INSERT_SIZE));
				
				// Zero passes this test and negative values fail: -5 returns the message below,
				// while 0 and 500 are accepted.
				if (max_insert_size < 0)
				{
					return "Invalid option value: " +
						   "Opton " + BwaSampeCSCommand.OPTS_MAX_INSERT_SIZE + "|" + 
						   			  BwaSampeCSCommand.OPTL_MAX_INSERT_SIZE + 
						   " must be a positive integer.";
				}
			}
			catch (NumberFormatException e)
			{
				// Text such as abc or 12.5, or a number outside the int range, makes parseInt
				// throw, and its message is appended.
				return "Invalid option value: " +
					   "Opton " + BwaSampeCSCommand.OPTS_MAX_INSERT_SIZE + "|" + 
					   			  BwaSampeCSCommand.OPTL_MAX_INSERT_SIZE + 
					   ": " + e.getMessage();
			}
		}
		
		if (command.hasOption(BwaSampeCSCommand.OPTL_MAX_OCCURRENCES))
		{
			try
			{
				int max_occurrences = Integer.parseInt(command.getOptionValue(BwaSampeCSCommand.OPTL_MAX_OCCURRENCES));
				
				// Same rule as the insert size: values below zero are rejected and zero is
				// allowed.
				if (max_occurrences < 0)
				{
					return "Invalid option value: " +
						   "Opton " + BwaSampeCSCommand.OPTS_MAX_OCCURRENCES + "|" + 
						   			  BwaSampeCSCommand.OPTL_MAX_OCCURRENCES + 
						   " must be a positive integer.";
				}
			}
			catch (NumberFormatException e)
			{
				return "Invalid option value: " +
					   "Opton " + BwaSampeCSCommand.OPTS_MAX_OCCURRENCES + "|" + 
					   			  BwaSampeCSCommand.OPTL_MAX_OCCURRENCES + 
					   ": " + e.getMessage();
			}
		}
		
		// Null means every check passed.
		return null;
	}
}
