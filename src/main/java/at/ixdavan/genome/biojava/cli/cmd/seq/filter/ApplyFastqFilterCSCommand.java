/*
 * Turns the fastq filter command line into one cluster job for the filter service and records the
 * files that job will produce. getCommandSpecificOptionsImplementation declares the options, and
 * checkParameters demands a trace file for each threshold given unless skip-trace is set.
 * initializeCommandImplementation fills the job's parameter map, registers the job and its main
 * result, and then calls registerTraceFiles. Log file names come from getLogFile, which joins both
 * paired-end names when ff-pe is set. Errors come back as message strings, and null means success.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq.filter;

import at.ixdavan.genome.biojava.cli.pipeline.AbstractClusterPipelineCommand;
import at.ixdavan.genome.biojava.cli.pipeline.cluster.PipelineJobFactory;
import at.ixdavan.genome.clusterclient.ClusterJobInterface;
import at.ixdavan.genome.clusterclient.exception.ClusterJobException;
import at.ixdavan.genome.clusterservice.servicedefinition.parametervalues.ParameterValueInterface;
import at.ixdavan.genome.util.FileUtils;

import static at.ixdavan.genome.biojava.cli.pipeline.JobFileMapping.JobFileType.RESULT_FILE;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class ApplyFastqFilterCSCommand
    extends AbstractClusterPipelineCommand
{

    
    /**
     * Returned by getCommandName, which also serves as the key under which the job and each of its
     * files are registered below.
     */
    public static final String CMD_NAME = "APPLY_FASTQ_FILTER";
    
    @Override
    public String getCommandName()
    {
        return CMD_NAME;
    }

    @Override
    protected Options getCommandSpecificOptionsImplementation()
    {
        // Only -i and -o are marked required; every other option is optional, and checkParameters
        // enforces the pairing of thresholds with trace files.
        Options clops = new Options();
        
        Option opt_in = new Option("i", "inputfile", true, "Path to the fastq inputfile.");
        opt_in.setRequired(true);
        clops.addOption(opt_in);
        
        Option opt_out = new Option("o", "outputfile", true, "Path to the filtered fastq outputfile.");
        opt_out.setRequired(true);
        clops.addOption(opt_out);
        
        // The option variables are reused for the paired-end and trace-file variants, so each
        // Option must be added to clops before its variable is reassigned.
        opt_in = new Option("i2", "inputfile2", true, "Path to the 2nd fastq inputfile, only needed if filter should be applied on paired end data.");
        clops.addOption(opt_in);
        
        opt_out = new Option("o2", "outputfile2", true, "Path to the 2nd fastq outputfile, only needed if filter should be applied on paired end data.");
        clops.addOption(opt_out);
        
        // Following the help text, a value of 0.1 would mean at most ten percent Ns, while 3 would
        // mean at most three Ns.
        Option opt_nmax = new Option("N", "nmax", true, "Maximal amount of allowed Ns in a sequence. Doubles between 0 and 1 are treated as percent, otherwise integers (=total amount of Ns) are expected.");
        clops.addOption(opt_nmax);
        
        opt_nmax = new Option("nmaxf", "nmaxfile", true, "File for outsorted N sequences.");
        clops.addOption(opt_nmax);
        
        opt_nmax = new Option("nmaxf2", "nmaxfile2", true, "File for 2nd PE outsorted N sequences.");
        clops.addOption(opt_nmax);
        
        Option opt_minl = new Option("m", "minl", true, "Minimal length of a sequence.");
        clops.addOption(opt_minl);
        
        opt_minl = new Option("minlf", "minlfile", true, "File for outsorted sequences with less than m bases.");
         clops.addOption(opt_minl);
         
         opt_minl = new Option("minlf2", "minlfile2", true, "File for 2nd PE outsorted sequences with less than m bases.");
        clops.addOption(opt_minl);
         
        Option opt_maxl = new Option("M", "maxl", true, "Maximal length of a sequence.");
        clops.addOption(opt_maxl);
        
        opt_maxl = new Option("maxlf", "maxlfile", true, "File for outsorted sequences with more than M bases.");
        clops.addOption(opt_maxl);
        
        opt_maxl = new Option("maxlf2", "maxlfile2", true, "File for 2nd PE outsorted sequences with more than M bases.");
        clops.addOption(opt_maxl);
        
        Option opt_ffqv = new Option("ffqv", "ff-qv", true, "Numerical quality value to be filtered.");
        clops.addOption(opt_ffqv);
        
        Option opt_ffqf = new Option("ffqf", "ff-qf", true, "Maximum amount of allowed values of the specified quality value in the read. Doubles between 0 and 1 are treated as percent, otherwise integers (=total amount of Ns) are expected.");
        clops.addOption(opt_ffqf);
        
        opt_ffqf = new Option("ffqvf", "ffqvfile", true, "File for outsorted quality value reads.");
        clops.addOption(opt_ffqf);
        
        opt_ffqf = new Option("ffqvf2", "ffqvfile2", true, "File for 2nd PE outsorted quality value reads.");
        clops.addOption(opt_ffqf);
        
        // These two options take no argument, so hasOption alone tells whether they were given.
        Option opt_strc = new Option("skip", "skip-trace", false, "Skip writing intermediate failed sequence outputs.");
        clops.addOption(opt_strc);
        
        Option opt_ff_pe = new Option("ffpe", "ff-pe", false, "Apply filter on paired end data.");
        clops.addOption(opt_ff_pe);
        return clops;
    }


    @Override
    protected String initializeCommandImplementation(CommandLine command, Options parameters)
    {
        ClusterJobInterface fastqFilterJob;
        
        // The filter job type from the job factory has to match the service that
        // understands the parameter names added below.
        fastqFilterJob = getJobFactory().getInstance(PipelineJobFactory.FASTQ_FILTER);
        
        // Every parameter below goes into this map, which is handed to the job only by
        // setParameters at the end of the try block.
        Map<String, ParameterValueInterface> parameter_map = initParameterMap(fastqFilterJob);
        
        try
        {
            setInputFileByName(command, parameter_map, fastqFilterJob, "inputfile");
            
            // The second input and second output are used only with ff-pe; without it, inputfile2
            // and outputfile2 are ignored even if supplied.
            if (command.hasOption("ff-pe"))
            {
                setInputFileByName(command, parameter_map, fastqFilterJob, "inputfile2");
                // Registered as resultfile2 here, before the job itself is registered further
                // down.
                registerClusterJobFile(getCommandName(), "resultfile2", command.getOptionValue("outputfile2"), RESULT_FILE);
            }
            
            // Each threshold is copied into the map only when given, so the job receives only the
            // filters that were asked for.
            if (command.hasOption("nmax"))
                addToParameterMap(command, parameter_map, "nmax");
            
            if (command.hasOption("maxl"))
                addToParameterMap(command, parameter_map, "maxl");
            
            if (command.hasOption("minl"))
                addToParameterMap(command, parameter_map, "minl");
            
            if (command.hasOption("ff-qv"))
                addToParameterMap(command, parameter_map, "ff-qv");
                        
            if (command.hasOption("ff-qf"))
                addToParameterMap(command, parameter_map, "ff-qf");
            
            if (command.hasOption("skip-trace"))
                addToParameterMap(command, parameter_map, "skip-trace");
            
            if (command.hasOption("ff-pe"))
                addSwitchToParameterMap(command, parameter_map, "ff-pe");
            
            // Setting parameters last means a failure in any earlier input or parameter step
            // leaves the job without parameters and unregistered.
            fastqFilterJob.setParameters(parameter_map);
        }
        catch (IOException e)
        {
            // On either failure the stack trace is printed and the exception message is returned
            // as the error; no job or main result file is registered then, although with ff-pe
            // resultfile2 may already be registered.
            e.printStackTrace();
            return e.getMessage();
        }
        catch (ClusterJobException e)
        {
            e.printStackTrace();
            return e.getMessage();
        }
        
        // Reached only after all parameters were set without an exception.
        registerClusterJob(getCommandName(), fastqFilterJob);
        
        // The main output is registered as resultfile after the job, while trace files follow only
        // when tracing is on.
        registerClusterJobFile(getCommandName(), "resultfile", command.getOptionValue("outputfile"), RESULT_FILE);
        
        if (!command.hasOption("skip-trace"))
            registerTraceFiles(command);
        
        // Null signals that initialisation succeeded.
        return null;
    }


    /**
     * Registers, for each filter whose trace file was named, that file and a derived log file, and
     * with ff-pe the second-end trace files; the second-end files get no log of their own, and
     * their names only feed into the combined log names.
     */
    private void registerTraceFiles(CommandLine command)
    {
        // Reused across the blocks; each block overwrites it before use, so no name carries over
        // from one filter to the next.
        String logFilename = null;
        if (command.hasOption("nmaxfile"))
        {
            registerClusterJobFile(getCommandName(), "nmaxfile", command.getOptionValue("nmaxfile"), RESULT_FILE);
            // getLogFile is passed nmaxfile2 as well; with ff-pe set but nmaxfile2 absent, the
            // name is built from nmaxfile alone. Every ".fq" is removed from the log name.
            logFilename = getLogFile(command, "nmaxfile", "nmaxfile2");
            // For example, a built name "run.fq_x.log" becomes "run_x.log".
            registerClusterJobFile(getCommandName(), "nmaxlogfile", logFilename.replace(".fq", ""), RESULT_FILE);
        }
        if (command.hasOption("maxlfile"))
        {
            registerClusterJobFile(getCommandName(), "maxlfile", command.getOptionValue("maxlfile"), RESULT_FILE);
            logFilename = getLogFile(command, "maxlfile", "maxlfile2");
            registerClusterJobFile(getCommandName(), "maxllogfile", logFilename.replace(".fq", ""), RESULT_FILE);
        }
        if (command.hasOption("minlfile"))
        {
            registerClusterJobFile(getCommandName(), "minlfile", command.getOptionValue("minlfile"), RESULT_FILE);
            logFilename = getLogFile(command, "minlfile", "minlfile2");
            registerClusterJobFile(getCommandName(), "minllogfile", logFilename.replace(".fq", ""), RESULT_FILE);
        }
        // Unlike the checks in checkParameters, a run with ff-qf but no ff-qv registers no quality
        // trace or log file here.
        if (command.hasOption("ff-qv"))
        {
            // Keyed on ff-qv, not on ffqvfile; with tracing on, checkParameters has already
            // required ffqvfile whenever ff-qv is given.
            registerClusterJobFile(getCommandName(), "qualfile", command.getOptionValue("ffqvfile"), RESULT_FILE);
            logFilename = getLogFile(command, "ffqvfile", "ffqvfile2");
            registerClusterJobFile(getCommandName(), "quallogfile", logFilename.replace(".fq", ""), RESULT_FILE);
        }
        // Second-end trace files are registered only with ff-pe, under their own keys, such as
        // qualfile2 for ffqvfile2.
        if (command.hasOption("ff-pe"))
        {
            if (command.hasOption("nmaxfile2"))
                registerClusterJobFile(getCommandName(), "nmaxfile2", command.getOptionValue("nmaxfile2"), RESULT_FILE);
            if (command.hasOption("maxlfile2"))
                registerClusterJobFile(getCommandName(), "maxlfile2", command.getOptionValue("maxlfile2"), RESULT_FILE);
            if (command.hasOption("minlfile2"))
                registerClusterJobFile(getCommandName(), "minlfile2", command.getOptionValue("minlfile2"), RESULT_FILE);
            if (command.hasOption("ffqvfile2"))
                registerClusterJobFile(getCommandName(), "qualfile2", command.getOptionValue("ffqvfile2"), RESULT_FILE);
        }
    }


    /**
     * Builds the log file name; for paired end data with both trace files their names are combined.
     */
    private String getLogFile(CommandLine command, String fstFileOption, String sndfileOption)
    {
        // Both conditions are needed: with ff-pe off, a given second file is ignored, and with
        // ff-pe on but no second file, the name comes from the first file alone.
        if (command.hasOption("ff-pe") && command.hasOption(sndfileOption))
        {
            // The first name loses its extension, then "_" and the second name with a ".log"
            // extension follow, so one log name covers both ends.
            return FileUtils.replaceFileExtension(command.getOptionValue(fstFileOption), "") + "_" +
                   FileUtils.replaceFileExtension(command.getOptionValue(sndfileOption), ".log");
        }
        else
        {
            // The single-end case swaps the first file's extension for ".log".
            return FileUtils.replaceFileExtension(command.getOptionValue(fstFileOption), ".log");
        }
    }


    /**
     * Returns the first problem found as a message, or null when the options are consistent.
     */
    @Override
    public String checkParameters(CommandLine command)
    {   
        // With skip-trace given, no trace files are needed, so every check is skipped.
        if (!command.hasOption("skip-trace"))
        {
            // The message quotes the threshold value, so -N 5 without nmaxfile yields "Name for 5
            // log file required."
            if (command.hasOption("nmax") && !command.hasOption("nmaxfile"))
                return "Name for " + command.getOptionValue("nmax") + " log file required.";
            if (command.hasOption("maxl") && !command.hasOption("maxlfile"))
                return "Name for " + command.getOptionValue("maxl") + " log file required.";
            if (command.hasOption("minl") && !command.hasOption("minlfile"))
                return "Name for " + command.getOptionValue("minl") + " log file required.";
            // Either quality option requires ffqvfile, though registerTraceFiles registers the
            // quality trace only when ff-qv is present.
            if ((command.hasOption("ff-qv") || command.hasOption("ff-qf")) && !command.hasOption("ffqvfile"))
                return "Name for " + command.getOptionValue("ff-qv") + " log file required.";
        }
        
        return null;
    }

}
