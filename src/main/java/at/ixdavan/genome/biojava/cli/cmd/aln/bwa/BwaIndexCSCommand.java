package at.ixdavan.genome.biojava.cli.cmd.aln.bwa;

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
 * Command that configures the cluster job that builds an index, and registers each index file the
 * job produces under the given prefix.
 */
public class BwaIndexCSCommand 
    extends AbstractClusterPipelineCommand
{
    /**
     * This name keys the job and all nine file mappings registered in
     * initializeCommandImplementation.
     */
    private static final String CMD_NAME = "BWA_INDEX";
    
    public static final String OPTL_ALGO = "bwai-algo";
    public static final String OPTS_ALGO = "bwaia";
    
    public static final String OPTL_COLOR_SPACE = "bwai-color-space";
    public static final String OPTS_COLOR_SPACE = "bwaic";
    
    public static final String OPTL_PREFIX = "bwai-prefix";
    public static final String OPTS_PREFIX = "bwaip";
    
    public static final String OPTL_INPUTFILE = "bwai-inputfile";
    public static final String OPTS_INPUTFILE = "bwaii"; 
    
    @Override
    public String getCommandName()
    {
        return CMD_NAME;
    }

    @Override
    protected Options getCommandSpecificOptionsImplementation()
    {
        Options bwa_options = new Options();
        
        // Genome file in Fasta format (required).
        Option option = new Option(OPTS_INPUTFILE, OPTL_INPUTFILE, true,
                                   "Genome file in Fasta format.");
        option.setRequired(true);
        bwa_options.addOption(option);
        
        // Prefix of the output database (required).
        option = new Option(OPTS_PREFIX, OPTL_PREFIX, true,
                            "Prefix of the output database.");
        // The output prefix is required because every result file name is built from it, and it is
        // used later without a null check.
        option.setRequired(true);
        bwa_options.addOption(option);
        
        // [is|bwtsw] Algorithm for constructing BWT index. Available options are
        // is    IS linear-time algorithm for constructing suffix array. It 
        //       requires 5.37N memory where N is the size of the database. IS is
        //       moderately fast, but does not work with databases larger than 
        //       2GB. IS is the default algorithm due to its simplicity.
        // bwtsw Algorithm implemented in BWT-SW. This method works with the 
        //       whole human genome, but it does not work with databases 
        //       smaller than 10MB and it is usually slower than IS. 
        option = new Option(OPTS_ALGO, OPTL_ALGO, true,
                            "Algorithm for constructing BWT index. Available options are:\n\n" +
                            "is\tIS linear-time algorithm for constructing suffix array. It " +
                            "requires 5.37N memory where N is the size of the database. IS is " +
                            "moderately fast, but does not work with databases larger than " +
                            "2GB. IS is the default algorithm due to its simplicity. The " +
                            "current codes for IS algorithm are reimplemented by Yuta Mori.\n\n" +
                            "bwtsw\tAlgorithm implemented in BWT-SW. This method works with the " +
                            "whole human genome, but it does not work with databases " +
                            "smaller than 10MB and it is usually slower than IS.");
        option.setRequired(false);
        bwa_options.addOption(option);
        
        // Build color-space index. The input fast should be in nucleotide space. 
        option = new Option(OPTS_COLOR_SPACE, OPTL_COLOR_SPACE, false,
                            "Build color-space index. The " + 
                            "input fast should be in nucleotide space.");
        option.setRequired(false);
        bwa_options.addOption(option);
        
        return bwa_options;
    }
    
    @Override
    protected String initializeCommandImplementation(CommandLine command, Options parameters)
    {
        // First create a job of type BWA_INDEX
        ClusterJobInterface bwa_job = getJobFactory().getInstance(PipelineJobFactory.BWA_INDEX);
        
        // Now transfer the parameters of the command to the job parameter map.
        Map<String, ParameterValueInterface> parameter_map = initParameterMap(bwa_job);
        
        try
        {
            // Add the inputfile to the file map of the job as well as to the 
            // parameter list of the job.
            setInputFileByName(command, parameter_map, bwa_job, OPTL_INPUTFILE);
            
            // Set the parameters of the command.
            if(command.hasOption(OPTL_ALGO))
                addToParameterMap(command, parameter_map, OPTL_ALGO);
            
            if(command.hasOption(OPTL_COLOR_SPACE))
                addSwitchToParameterMap(command, parameter_map, OPTL_COLOR_SPACE);
            
            // set the parameter map.
            bwa_job.setParameters(parameter_map);
        } 
        catch (IOException e)
        {
            e.printStackTrace();
            // On failure, the error message is returned before registration, so no index files are
            // mapped for a job that was never configured.
            return e.getMessage();
        }
        catch (ClusterJobException e)
        {
            e.printStackTrace();
            return e.getMessage();
        }
        
        // Store the job and its arguments that will be used during pipeline 
        // execution.
        registerClusterJob(getCommandName(), bwa_job);
        
        // Create a new file mapping of type JobFileMapping.JobFileType.RESULT_FILE.
        // Here we reference which module-specific identifiers are used encode the file 
        // mapping.
        registerClusterJobFile(getCommandName(), "amb-file", 
                        command.getOptionValue(OPTL_PREFIX) + ".amb", JobFileMapping.JobFileType.RESULT_FILE);
        
        registerClusterJobFile(getCommandName(), "ann-file", 
                command.getOptionValue(OPTL_PREFIX) + ".ann", JobFileMapping.JobFileType.RESULT_FILE);
        
        registerClusterJobFile(getCommandName(), "bwt-file", 
                command.getOptionValue(OPTL_PREFIX) + ".bwt", JobFileMapping.JobFileType.RESULT_FILE);
        
        registerClusterJobFile(getCommandName(), "pac-file", 
                command.getOptionValue(OPTL_PREFIX) + ".pac", JobFileMapping.JobFileType.RESULT_FILE);
        
        registerClusterJobFile(getCommandName(), "rbwt-file", 
                command.getOptionValue(OPTL_PREFIX) + ".rbwt", JobFileMapping.JobFileType.RESULT_FILE);
        
        registerClusterJobFile(getCommandName(), "rpac-file", 
                command.getOptionValue(OPTL_PREFIX) + ".rpac", JobFileMapping.JobFileType.RESULT_FILE);
        
        registerClusterJobFile(getCommandName(), "rsa-file", 
                command.getOptionValue(OPTL_PREFIX) + ".rsa", JobFileMapping.JobFileType.RESULT_FILE);
        
        registerClusterJobFile(getCommandName(), "sa-file", 
                command.getOptionValue(OPTL_PREFIX) + ".sa", JobFileMapping.JobFileType.RESULT_FILE);
        
        registerClusterJobFile(getCommandName(), "log-file", 
                command.getOptionValue(OPTL_PREFIX) + ".log", JobFileMapping.JobFileType.RESULT_FILE);
        
        return null;
    }
    
    @Override
    public String checkParameters(CommandLine command)
    {
        // Only the input file is checked. The prefix is mandatory but its value is never
        // validated, and the algorithm value is forwarded as given.
        return checkFileValidityOfFileParameter(command, OPTL_INPUTFILE); 
    }

}
