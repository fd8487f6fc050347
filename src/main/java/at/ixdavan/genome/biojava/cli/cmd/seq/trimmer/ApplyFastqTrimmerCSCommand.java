/*
 * Sets up the fastq trimmer as a cluster job instead of trimming locally.
 * initializeCommandImplementation obtains the job from the job factory, copies the input file and
 * any optional trimming options given into the job's parameter map, and then registers the job and
 * the files it produces under the command name. The trimmed output is always registered; four
 * trace and log files named from the trace prefix are added unless trace writing is skipped.
 * checkParameters checks the sequence character, requires a trace prefix unless tracing is
 * skipped, and validates the numeric options.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq.trimmer;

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

/**
 * Runs the fastq trimmer as a cluster job.
 *
 */
public class ApplyFastqTrimmerCSCommand extends AbstractClusterPipelineCommand
{
	/**
	 * The command name
	 */
	public static final String CMD_NAME = "FASTQ_TRIMMER";
	
	public String getCommandName()
	{
		return ApplyFastqTrimmerCSCommand.CMD_NAME;
	}
	
	
	/**
	 * @see at.ixdavan.genome.biojava.cli.pipeline.AbstractPipelineCommand#getCommandSpecificOptionsImplementation()
	 */
	protected Options getCommandSpecificOptionsImplementation()
	{		
		Options opts = new Options();
		// The short names are the keys passed to setInputFileByName and addToParameterMap below,
		// so renaming an option changes what is sent to the job.
		Option opt = new Option( "fti", "ft-inputfile", true, "Path to fastq inputfile." );
        opt.setRequired( true );
        opts.addOption( opt );
        opt = new Option( "fto", "ft-outputfile", true, "Path to trimmed fastq outputfile." );
        opt.setRequired( true );
        opts.addOption( opt );
        // Not marked required here; checkParameters demands it unless ft-skip-trace is given.
        opt = new Option( "fttp", "ft-tracefileprefix", true, "File prefix for original sequence of trimmed sequences." );
        opts.addOption( opt );
        opt = new Option( "ftq", "ft-qual", true, "Numeric quality value to be trimmed in quality string." );
        opts.addOption( opt );
        opt = new Option( "ftS", "ft-seq", true, "Character to be trimmed in sequence string." );
        opts.addOption( opt );
        opt = new Option( "ftl", "ft-len", true, "Length to be trimmed to." );
        opts.addOption( opt );
        opt = new Option( "ftskip", "ft-skip-trace", false, "Skip writing intermediate failed sequence outputs." );
        opts.addOption( opt );
	    return opts;
	}
	
	
	protected String initializeCommandImplementation(CommandLine command, Options parameters)
	{
		// The job type comes from the cluster job factory and has to match the trimmer service
		// definition.
		ClusterJobInterface fqTrimmerJob = getJobFactory().getInstance(PipelineJobFactory.FASTQ_TRIMMER);
		
		// Parameters are gathered in this map and handed to the job in a single setParameters
		// call.
		Map<String,ParameterValueInterface> parameter_map = initParameterMap(fqTrimmerJob);
	
		try
		{
			// If this call or a later one throws, the method returns the message and the job is
			// never registered.
			this.setInputFileByName(command, parameter_map, fqTrimmerJob, "fti");
		
		
	        // Only options present on the command line are forwarded; absent ones stay out of the
	        // map.
	        if (command.hasOption("ftq"))
	        {
	        	this.addToParameterMap(command, parameter_map, "ftq");
	        }
	        
	        if (command.hasOption("ftS"))
	        {
	        	this.addToParameterMap(command, parameter_map, "ftS");
	        }
	        
	        if (command.hasOption("ftl"))
	        {
	        	this.addToParameterMap(command, parameter_map, "ftl");
	        }
	        
	        if (command.hasOption("ftskip"))
	        {
	        	this.addToParameterMap(command, parameter_map, "ftskip");
	        }
	        
	        fqTrimmerJob.setParameters(parameter_map);
	    }
		catch (IOException e)
		{
			e.printStackTrace();
			return e.getMessage();
		}
		catch (ClusterJobException e) 
		{
			e.printStackTrace();
			return e.getMessage();
		}
		this.registerClusterJob(this.getCommandName(), fqTrimmerJob);
		// The trimmed output registered under "resultfile" is the fto path as given.
		this.registerClusterJobFile(this.getCommandName(), "resultfile", command.getOptionValue("fto"), JobFileMapping.JobFileType.RESULT_FILE);
		
		if(!command.hasOption("ftskip")){
			
			// With prefix run1 this registers run1_nt_trimmed.fq.gz, run1_nt_trimmed.log,
			// run1_len_trimmed.fq.gz and run1_len_trimmed.log; all four are registered even if
			// only one kind of trimming was requested.
			this.registerClusterJobFile(this.getCommandName(), "nttracefile", command.getOptionValue("fttp")+"_nt_trimmed.fq.gz", JobFileMapping.JobFileType.RESULT_FILE);
			this.registerClusterJobFile(this.getCommandName(), "ntlogfile", command.getOptionValue("fttp")+"_nt_trimmed.log", JobFileMapping.JobFileType.RESULT_FILE);
			this.registerClusterJobFile(this.getCommandName(), "lentracefile", command.getOptionValue("fttp")+"_len_trimmed.fq.gz", JobFileMapping.JobFileType.RESULT_FILE);
			this.registerClusterJobFile(this.getCommandName(), "lenlogfile", command.getOptionValue("fttp")+"_len_trimmed.log", JobFileMapping.JobFileType.RESULT_FILE);	
		}
		
		return null;
	}
	
	
	/**
	 * @see at.ixdavan.genome.biojava.cli.AbstractCommand#checkParameters(org.apache.commons.cli.CommandLine)
	 */
	public String checkParameters(CommandLine command)
	{	
		if(command.hasOption("ft-seq")){
			String seqTrim = command.getOptionValue("ft-seq");
			
			// Exactly one character is accepted, e.g. N; an empty value or NA is rejected.
			if(seqTrim==null || seqTrim.isEmpty() || seqTrim.length()>1){
				return "Invalid option value for sequence trimmer char.";
			}
		}
		
		// Unless tracing is skipped, the prefix is needed because it names the registered trace
		// files.
		if(!command.hasOption("ft-skip-trace") && !command.hasOption("ft-tracefileprefix")){
			return "Trace filename is required.";
		}
		
		if(command.hasOption("ft-qual")){
		
			// The integer checks run only when the option is present.
			String check = this.checkIntParameterValidity(command, "ft-qual");
			if(check!=null){
				return check;
			}
		}

		if(command.hasOption("ftl")){
			
			String check = this.checkIntParameterValidity(command, "ftl");
			if(check!=null){
				return check;
			}
		}
		
		return null;
	}
	
}
