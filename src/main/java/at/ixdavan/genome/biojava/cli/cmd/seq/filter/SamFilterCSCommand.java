/*
 * Turns SAM_FILTER command-line options into a configured cluster job.
 * initializeCommandImplementation takes a job from the job factory and copies the input file and
 * the chosen filter switches and thresholds into its parameter map. It then registers the job
 * under the command name, the filtered output and, unless tracing is skipped, one set of trace
 * files per enabled filter. Errors while filling parameters come back as the message string, and
 * success as null.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq.filter;

import at.ixdavan.genome.biojava.cli.pipeline.AbstractClusterPipelineCommand;
import at.ixdavan.genome.biojava.cli.pipeline.JobFileMapping;
import at.ixdavan.genome.biojava.cli.pipeline.cluster.PipelineJobFactory;
import at.ixdavan.genome.clusterclient.ClusterJobInterface;
import at.ixdavan.genome.clusterclient.exception.ClusterJobException;
import at.ixdavan.genome.clusterservice.servicedefinition.parametervalues.ParameterValueInterface;
import at.ixdavan.genome.util.FileUtils;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class SamFilterCSCommand extends AbstractClusterPipelineCommand {

	/**
	 * Serves both as the command name and as the key under which the job and every job file are
	 * registered.
	 */
	public static String CMD_NAME="SAM_FILTER";

	@Override
	public String getCommandName() {
		return CMD_NAME;
	}

	@Override
	protected Options getCommandSpecificOptionsImplementation() {
		// Options built with hasArg true carry a value, while those with false are plain switches;
		// the code below reads them only by long name.
		Options options = new Options();
		Option option = null;

		option = new Option("sfi", "sf-inputfile", true, "Path to the sam inputfile.");
		options.addOption(option);

		option = new Option("sfo", "sf-outputfile", true, "Path to the filtered sam outputfile.");
		options.addOption(option);

		// unmapped
		option = new Option("sfu", "sf-unmapped", false, "Filter unmapped reads.");
		options.addOption(option);

		// None of the options ending in -file is put into the job parameters; they only name the
		// trace files registered in registerTraceFiles.
		option = new Option("sfuf", "sf-unmapped-file", true, "Files for unmapped reads.");
		options.addOption(option);

		// minimal mapping quality filter
		option = new Option("sfm", "sf-minmq", true, "Minimal mapping quality of a read.");
		options.addOption(option);

		option = new Option("sfminmqf", "sf-minmq-file", true, "Files for outsorted sequences with less than m mapping quality.");
		options.addOption(option);

		// maximal mapping quality filter
		option = new Option("sfM", "sf-maxmq", true, "Maximal mapping quality of a read.");
		options.addOption(option);

		option = new Option("sfmaxmqf", "sf-maxmq-file", true, "Files for outsorted sequences with more than M mapping quality.");
		options.addOption(option);

		// properly paired
		option = new Option("sfpp", "sf-proper-paired", false, "If given, paired reads which are not properly paired will be filtered.");
		options.addOption(option);
		option = new Option("sfppf", "sf-proper-paired-file", true, "Files for reads which are not properly paired.");
		options.addOption(option);

		// region filter
		option = new Option("sfr", "sf-region", false, "Region filter switch. If given bed region filtering is applied.");
		options.addOption(option);
		option = new Option("sfrb", "sf-region-bed", true, "Bed file determining region for region filter.");
		options.addOption(option);
		option = new Option("sfrf", "sf-region-file", true, "Files for sequences which are not in the specified regions.");
		options.addOption(option);
		option = new Option("sfrcp", "sf-region-cp", false, "If given one pair/mate is enough to allow both pairs to pass filter.");
		options.addOption(option);
		option = new Option("sfrcs", "sf-region-cs", false, "If given strand must match to pass filter.");
		options.addOption(option);
		
		
		// skip trace
		option = new Option("sfskip", "sf-skip-trace", false, "Skip writing intermediate failed sequence outputs.");
		options.addOption(option);
		
		return options;
	}

	@Override
	protected String initializeCommandImplementation(CommandLine command, Options parameters) {
		ClusterJobInterface samFilterJob = this.getJobFactory().getInstance(PipelineJobFactory.SAM_FILTER);
		// Parameters start from the map built for this job and are only added to below, one entry
		// per option actually given.
		Map<String, ParameterValueInterface> parameter_map = initParameterMap(samFilterJob);
		try {
			// The input file is always set, with no hasOption check, before any filter option.
			this.setInputFileByName(command, parameter_map, samFilterJob, "sf-inputfile");
			
			if(command.hasOption("sf-unmapped"))
				this.addSwitchToParameterMap(command, parameter_map, "sf-unmapped");
			
			// Threshold options carry their value into the map, unlike the switches around them,
			// which only mark presence.
			if(command.hasOption("sf-maxmq"))
				this.addToParameterMap(command, parameter_map, "sf-maxmq");
			
			if(command.hasOption("sf-minmq"))
				this.addToParameterMap(command, parameter_map, "sf-minmq");
			
			if(command.hasOption("sf-skip-trace"))
				this.addSwitchToParameterMap(command, parameter_map, "sf-skip-trace");
		
			if(command.hasOption("sf-region"))
				this.addSwitchToParameterMap(command, parameter_map, "sf-region");
			
			if(command.hasOption("sf-region-cp"))
				this.addSwitchToParameterMap(command, parameter_map, "sf-region-cp");
			
			if(command.hasOption("sf-region-cs"))
				this.addSwitchToParameterMap(command, parameter_map, "sf-region-cs");
			
			// The bed file goes through the same input-file route as the SAM input, not into the
			// map as a plain value.
			if(command.hasOption("sf-region-bed"))
				this.setInputFileByName(command, parameter_map, samFilterJob, "sf-region-bed");
			
			if(command.hasOption("sf-proper-paired"))
				this.addSwitchToParameterMap(command, parameter_map, "sf-proper-paired");
		
			
			// The map is applied to the job only after all options are added; any exception up to
			// here returns its message and leaves the job unregistered.
			samFilterJob.setParameters(parameter_map);
		} catch (IOException e) {
			return e.getMessage();
		} catch (ClusterJobException e) {
			return e.getMessage();
		}

		// result file
		this.registerClusterJob(this.getCommandName(), samFilterJob);

		
		// sf-outputfile is never a job parameter; it is only registered as the job's result file
		// under the key resultfile.
		this.registerClusterJobFile(this.getCommandName(),"resultfile",command.getOptionValue("sf-outputfile"),JobFileMapping.JobFileType.RESULT_FILE);
		// trace files
		if (!command.hasOption("sf-skip-trace"))
			registerTraceFiles(command);

		// null tells the caller that initialization succeeded.
		return null;
	}

	/**
	 * Registers, for each enabled filter, the file of reads it rejects plus a log file, all as
	 * result files. With a user path, the log takes that path with its extension replaced by .log.
	 * Without one, both names are built from the input file name with a filter-specific suffix,
	 * such as _minmq.failed.bam and _minmq.log.
	 */
	private void registerTraceFiles(CommandLine command) {
		
		// Computed once and shared by every default name below.
		String inputFilename = FileUtils.getFileName(command.getOptionValue("sf-inputfile"));
		// unmapped
		if (command.hasOption("sf-unmapped")) {
			if (command.hasOption("sf-unmapped-file")){
				this.registerClusterJobFile(this.getCommandName(), "unmappedfile", command.getOptionValue("sf-unmapped-file"), JobFileMapping.JobFileType.RESULT_FILE);
				this.registerClusterJobFile(this.getCommandName(), "unmappedlogfile", FileUtils.replaceFileExtension(command.getOptionValue("sf-unmapped-file"), ".log"), JobFileMapping.JobFileType.RESULT_FILE);
			}else{
				this.registerClusterJobFile(this.getCommandName(), "unmappedfile", FileUtils.replaceFileExtension(inputFilename, "_unmapped.bam"), JobFileMapping.JobFileType.RESULT_FILE);
				this.registerClusterJobFile(this.getCommandName(), "unmappedlogfile", FileUtils.replaceFileExtension(inputFilename, "_mapped.log"), JobFileMapping.JobFileType.RESULT_FILE);
			}
		}
		// max mmq
		if (command.hasOption("sf-maxmq")) {
			// The max and min quality branches mirror each other, differing only in keys and
			// suffixes; a file path given without its threshold option is ignored.
			if (command.hasOption("sf-maxmq-file")){
				this.registerClusterJobFile(this.getCommandName(), "maxmqfile",  command.getOptionValue("sf-maxmq-file"), JobFileMapping.JobFileType.RESULT_FILE);
				this.registerClusterJobFile(this.getCommandName(), "maxmqlogfile", FileUtils.replaceFileExtension(command.getOptionValue("sf-maxmq-file"), ".log"), JobFileMapping.JobFileType.RESULT_FILE);				
			}else{
				this.registerClusterJobFile(this.getCommandName(), "maxmqfile", FileUtils.replaceFileExtension(inputFilename, "_maxmq.failed.bam"), JobFileMapping.JobFileType.RESULT_FILE);
				this.registerClusterJobFile(this.getCommandName(), "maxmqlogfile", FileUtils.replaceFileExtension(inputFilename, "_maxmq.log"), JobFileMapping.JobFileType.RESULT_FILE);				
			}
		}
		// min mmq
		if (command.hasOption("sf-minmq")) {
			if (command.hasOption("sf-minmq-file")){
				this.registerClusterJobFile(this.getCommandName(), "minmqfile",  command.getOptionValue("sf-minmq-file"), JobFileMapping.JobFileType.RESULT_FILE);
				this.registerClusterJobFile(this.getCommandName(), "minmqlogfile", FileUtils.replaceFileExtension(command.getOptionValue("sf-minmq-file"), ".log"), JobFileMapping.JobFileType.RESULT_FILE);				
			}else{
				this.registerClusterJobFile(this.getCommandName(), "minmqfile", FileUtils.replaceFileExtension(inputFilename, "_minmq.failed.bam"), JobFileMapping.JobFileType.RESULT_FILE);
				this.registerClusterJobFile(this.getCommandName(), "minmqlogfile", FileUtils.replaceFileExtension(inputFilename, "_minmq.log"), JobFileMapping.JobFileType.RESULT_FILE);				
			
			}
		}

		// properly paired
		if (command.hasOption("sf-proper-paired")) {
			if (command.hasOption("sf-proper-paired-file")){
				// From here the job-file keys follow the long option names rather than the short
				// key style used above.
				this.registerClusterJobFile(this.getCommandName(), "sf-proper-paired-file",  command.getOptionValue("sf-proper-paired-file"), JobFileMapping.JobFileType.RESULT_FILE);
				this.registerClusterJobFile(this.getCommandName(), "sf-proper-paired-logfile", FileUtils.replaceFileExtension(command.getOptionValue("sf-proper-paired-file"), ".log"), JobFileMapping.JobFileType.RESULT_FILE);				
			}else{
				this.registerClusterJobFile(this.getCommandName(), "sf-proper-paired-file", FileUtils.replaceFileExtension(inputFilename, "_proper_paired.failed.bam"), JobFileMapping.JobFileType.RESULT_FILE);
				this.registerClusterJobFile(this.getCommandName(), "sf-proper-paired-logfile", FileUtils.replaceFileExtension(inputFilename, "_proper_paired.log"), JobFileMapping.JobFileType.RESULT_FILE);				
			
			}
		}
		
		// region filter
		if (command.hasOption("sf-region")) {
			// The region filter registers a third result, an altered BAM, named from the user path
			// with .altered.bam or from the input name with _region.altered.bam.
			if (command.hasOption("sf-region-file")){
				this.registerClusterJobFile(this.getCommandName(), "sf-region-file",  command.getOptionValue("sf-region-file"), JobFileMapping.JobFileType.RESULT_FILE);
				this.registerClusterJobFile(this.getCommandName(), "sf-region-logfile", FileUtils.replaceFileExtension(command.getOptionValue("sf-region-file"), ".log"), JobFileMapping.JobFileType.RESULT_FILE);				
				this.registerClusterJobFile(this.getCommandName(), "sf-region-altered", FileUtils.replaceFileExtension(command.getOptionValue("sf-region-file"), ".altered.bam"), JobFileMapping.JobFileType.RESULT_FILE);				
			}else{
				this.registerClusterJobFile(this.getCommandName(), "sf-region-file", FileUtils.replaceFileExtension(inputFilename, "_region.failed.bam"), JobFileMapping.JobFileType.RESULT_FILE);
				this.registerClusterJobFile(this.getCommandName(), "sf-region-logfile", FileUtils.replaceFileExtension(inputFilename, "_region.log"), JobFileMapping.JobFileType.RESULT_FILE);				
				this.registerClusterJobFile(this.getCommandName(), "sf-region-altered", FileUtils.replaceFileExtension(inputFilename, "_region.altered.bam"), JobFileMapping.JobFileType.RESULT_FILE);				
			}
		}
		
		
	}

	@Override
	public String checkParameters(CommandLine command) {

		return null;
	}

}
