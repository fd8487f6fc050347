/*
 * Builds and registers one cluster job that links Blast results to Greengenes taxonomy strings,
 * configured from command-line options. getCommandSpecificOptionsImplementation declares the
 * options, and initializeCommandImplementation reads them. It fetches the job from the job factory
 * and fills a parameter map with the database settings and three input files. It then hands the
 * map to the job and registers the job and its result files under COMMAND_NAME.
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

public class BlastGreengenesLinkingCSCommand extends AbstractClusterPipelineCommand {

  public static String COMMAND_NAME = "MICROBIOMPIPELINE-BLASTGREENGENES";

  public String getCommandName(){
    return COMMAND_NAME;
  }
  
  public String toString(){
    return "Performs a mapping from Blast results to Greengenes Taxonomy strings";
  }
	
	/**
	 * Four options are required: the sequence file, the Blast output, the taxonomy output and the
	 * Greengenes field file. The stdout file and the database name and version are optional.
	 */
	protected Options getCommandSpecificOptionsImplementation() {
		Options blatwrapper_options = new Options();

		Option option;
		option = new Option("s", "sequencefile", true, "path to the sequence inputfile");
		option.setRequired(true);
		blatwrapper_options.addOption(option);
		
		option = new Option("b", "blastoutputfile", true, "path to the blast outputfile");
		option.setRequired(true);
		blatwrapper_options.addOption(option);
		
		option = new Option("t", "taxonomy-outputfile", true, "outputfile name");
		option.setRequired(true);
		blatwrapper_options.addOption(option);
		
		option = new Option("g", "greengenesfieldfile", true, "greengenesfieldfile contains the fields considered in the " +
				"linking");
		option.setRequired(true);
		blatwrapper_options.addOption(option);
		
		option = new Option("stdout", "stdout", true, "std outputfile name");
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
		
		return blatwrapper_options;
	}
	
	/**
	 * Returns null once the job is set up. An IOException or ClusterJobException while filling the
	 * parameters ends setup early with that exception's message, and the job is then not
	 * registered.
	 */
	protected String initializeCommandImplementation(CommandLine command, Options parameters) {
		
		report_.setProcessingUnitsDescription("Sequences");
			
		ClusterJobInterface blatgreengenes_linking_job = getJobFactory().getInstance(PipelineJobFactory.COMBINE_BLAT_GREENGENES);
		Map<String,ParameterValueInterface> parameter_map = initParameterMap(blatgreengenes_linking_job);
		
		try {
			// Database name and version are passed only as a pair; if just one of them is given,
			// neither is added to the map.
			if (command.hasOption("databasename") && command.hasOption("databaseversion")){
				addToParameterMap(command, parameter_map, "databasename");
				addToParameterMap(command, parameter_map, "databaseversion");
			}
			setInputFileByName(command, parameter_map, blatgreengenes_linking_job, "sequencefile");
			// Unlike the other two inputs, the Blast output option is passed together with the
			// extra name "blastfile".
			setInputFileByName(command, parameter_map, blatgreengenes_linking_job, "blastoutputfile", "blastfile");
			setInputFileByName(command, parameter_map, blatgreengenes_linking_job, "greengenesfieldfile");
			
			// setParameters runs last inside the try, so a failure on any input file stops setup
			// before the job receives parameters.
			blatgreengenes_linking_job.setParameters(parameter_map);
		} catch (IOException e) {
			return e.getMessage();
		} catch (ClusterJobException e1) {
			return e1.getMessage();
		}
	    
		registerClusterJob(COMMAND_NAME, blatgreengenes_linking_job);
		
		// The file registrations name the job by COMMAND_NAME, the same key it was registered
		// under just above. The taxonomy output is attached as the job file "taxresultfile".
		if (command.hasOption("taxonomy-outputfile"))
			registerClusterJobFileUsingCommandOption(command, COMMAND_NAME, "taxresultfile", "taxonomy-outputfile", JobFileMapping.JobFileType.RESULT_FILE);
		
		if (command.hasOption("stdout"))
			registerClusterJobFileUsingCommandOption(command, COMMAND_NAME, "stdout", "stdout", JobFileMapping.JobFileType.RESULT_FILE);
		
		return null;
	}

	/**
	 * Always returns null, so this command adds no checks of its own.
	 */
	public String checkParameters(CommandLine command) {
		return null;
	}
	
}
