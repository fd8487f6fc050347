/*
 * Wraps a BLAT run as one cluster job configured from command-line options.
 * getCommandSpecificOptionsImplementation declares the options. initializeCommandImplementation
 * copies the optional tuning values and the database pair into a parameter map and attaches the
 * sequence file. It then passes the map to the job and registers the job, plus an optional result
 * file, under COMMAND_NAME. handleUnexpectedExitCode turns the cluster service's no-hits exit code
 * into a readable message.
 */
package at.ixdavan.genome.biojava.cli.cmd.blat;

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

public class BlatCSCommand extends AbstractClusterPipelineCommand {
	
	public static String COMMAND_NAME = "BLAT_WRAPPER";
	
	public static int CLUSTERSERVICE_EXIT_CODE_NO_HITS = 10;

	public String getCommandName() {
		return COMMAND_NAME;
	}
	
	/**
	 * @return Command description
	 */
	public String toString(){
		return "Runs blat against a database";
	}

	/**
	 * Returns null on success, or the message of the first exception raised while building the
	 * parameters. In both failing cases the stack trace is printed and the job is never
	 * registered.
	 */
	protected String initializeCommandImplementation(CommandLine command, Options parameters) {
		
		report_.setProcessingUnitsDescription("Sequences");
		expected_exit_code = 0;
			
		ClusterJobInterface blat_job = getJobFactory().getInstance(PipelineJobFactory.RUN_BLAT);
		Map<String,ParameterValueInterface> parameter_map = initParameterMap(blat_job);
		
		// Each optional setting is copied only when it is present on the command line, so an
		// absent one adds no entry to the map. A ClusterJobException here returns before the input
		// file is set.
		try{
			if (command.hasOption("minIdentity")){
				addToParameterMap(command, parameter_map, "minIdentity");
			}
			if (command.hasOption("dots")){
				addToParameterMap(command, parameter_map, "dots");
			}
			if (command.hasOption("outputformat")){
				addToParameterMap(command, parameter_map, "outputformat");
			}
			if (command.hasOption("querytype")){
				addToParameterMap(command, parameter_map, "querytype");
			}
			// fastMap takes no argument, so it goes through addSwitchToParameterMap rather than
			// addToParameterMap.
			if (command.hasOption("fastMap")){
				addSwitchToParameterMap(command, parameter_map, "fastMap");
			}
			// Database name and version are added only together; supplying just one of them drops
			// both.
			if (command.hasOption("databasename") && command.hasOption("databaseversion")){
				addToParameterMap(command, parameter_map, "databasename");
				addToParameterMap(command, parameter_map, "databaseversion");
			}
		}
		catch (ClusterJobException e1)
		{
			e1.printStackTrace();
			return e1.getMessage();
		}
		
		try {
			
			// The sequence file is passed with the extra name "default", which differs from the
			// option name.
			setInputFileByName(command, parameter_map, blat_job, "sequencefile", "default");
			
			blat_job.setParameters(parameter_map);
		} catch (IOException e) {
			e.printStackTrace();
			return e.getMessage();
		} catch (ClusterJobException e1) {
			e1.printStackTrace();
			return e1.getMessage();
		}
	    
		registerClusterJob(COMMAND_NAME, blat_job);
		
		// Without a resultfile option, no output file is registered for the job's "blatoutput".
		if (command.hasOption("resultfile"))
			registerClusterJobFileUsingCommandOption(command, COMMAND_NAME, "blatoutput", "resultfile", JobFileMapping.JobFileType.RESULT_FILE);
		
		return null;
	}
	
	/**
	 * Only exit code 10 (CLUSTERSERVICE_EXIT_CODE_NO_HITS) maps to a message; any other code
	 * yields null.
	 */
	@Override
	protected String handleUnexpectedExitCode(String clustergui_jobname, String clusterservice_jobid, int code)
	{
		String res = null;
		
		if (code == CLUSTERSERVICE_EXIT_CODE_NO_HITS)
		{
			res = "No BLAT hits found!";
		}
		
		return res;
	}

	/**
	 * Only the sequence file is required. minIdentity, dots, outputformat and querytype each take
	 * a value, while fastMap is a flag without one.
	 */
	protected Options getCommandSpecificOptionsImplementation() {
		Options blatwrapper_options = new Options();

		Option option;
		option = new Option("s", "sequencefile", true, "path to the sequence inputfile");
		option.setRequired(true);
		blatwrapper_options.addOption(option);
		
		option = new Option("rf", "resultfile", true, "outputfile name");
		option.setRequired(false);
		blatwrapper_options.addOption(option);
		
		option = new Option("D", "databasename", true, "name of the database " +
				  "against which blat should be run");
		option.setRequired(false);
		blatwrapper_options.addOption(option);
		
		option = new Option("V", "databaseversion", true, "version of the database " +
				  "against which blat should be run");
		option.setRequired(false);
		blatwrapper_options.addOption(option);
		
		option = new Option("minIdentity", "minIdentity", true, "Minimum identity");
		option.setRequired(false);
		blatwrapper_options.addOption(option);
		
		option = new Option("dots", "dots", true, "Print dots");
		option.setRequired(false);
		blatwrapper_options.addOption(option);
		
		option = new Option("o", "outputformat", true, "outputformat");
		option.setRequired(false);
		blatwrapper_options.addOption(option);
		
		option = new Option("q", "querytype", true, "rna|dna");
		option.setRequired(false);
		blatwrapper_options.addOption(option);
		
		option = new Option("f", "fastMap", false, "fastmap enabled");
		option.setRequired(false);
		blatwrapper_options.addOption(option);
		
		return blatwrapper_options;
	}

	/**
	 * Adds no validation beyond the declared options and always returns null.
	 */
	public String checkParameters(CommandLine command) {
		return null;
	}
}
