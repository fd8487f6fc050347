package at.ixdavan.genome.biojava.cli.cmd.aln.bwa;

import at.ixdavan.genome.biojava.cli.cmd.GenomeReferenceHelper;
import at.ixdavan.genome.biojava.cli.pipeline.AbstractClusterPipelineCommand;
import at.ixdavan.genome.biojava.cli.pipeline.JobFileMapping;
import at.ixdavan.genome.biojava.cli.pipeline.cluster.PipelineJobFactory;
import at.ixdavan.genome.clusterclient.ClusterJobInterface;
import at.ixdavan.genome.clusterclient.exception.ClusterJobException;
import at.ixdavan.genome.clusterservice.servicedefinition.parametervalues.ParameterValueInterface;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * Command that configures one cluster job for the aligner's aln step. It registers a .sai result
 * and a .log result, both named from a prefix that getResultPrefix derives.
 */
public class BwaAlnCSCommand
    extends AbstractClusterPipelineCommand
{
    /**
     * This name is the key for registerClusterJob and for every registerClusterJobFile call, so
     * the job and its result files stay linked through it.
     */
    public static final String CMD_NAME = "BWA_ALN";
    
    /**
     * Each option has a long name (OPTL_) and a short name (OPTS_). Short names must stay unique
     * across all commands that share one command line, which is why every one here starts with
     * "bwaa".
     */
    public static final String OPTL_INPUTFILE = "bwaa-inputfile";
    public static final String OPTS_INPUTFILE = "bwaaI";
    
    public static final String OPTL_PREFIX = "bwaa-prefix";
    public static final String OPTS_PREFIX = "bwaaP";

    public static final String OPTL_RESULTPREFIX = "bwaa-resultfile";
    public static final String OPTS_RESULTPREFIX = "bwaaR";
    
    public static final String OPTL_MAX_EDIT_DISTANCE = "bwaa-max-ed";
    public static final String OPTS_MAX_EDIT_DISTANCE = "bwaan";
    
    public static final String OPTL_MAX_GAP_OPENS = "bwaa-max-go";
    public static final String OPTS_MAX_GAP_OPENS = "bwaao";
    
    public static final String OPTL_MAX_GAP_EXTENSIONS = "bwaa-max-ge";
    public static final String OPTS_MAX_GAP_EXTENSIONS = "bwaae";
    
    public static final String OPTL_LONG_DEL = "bwaa-long-del";
    public static final String OPTS_LONG_DEL = "bwaad";
    
    public static final String OPTL_INDEL = "bwaa-indel";
    public static final String OPTS_INDL = "bwaai";
    
    public static final String OPTL_SEED_LENGTH = "bwaa-seed-length";
    public static final String OPTS_SEED_LENGTH = "bwaal";
    
    public static final String OPTL_SEED_EDIT_DISTANCE = "bwaa-seed-ed";
    public static final String OPTS_SEED_EDIT_DISTANCE = "bwaak";
    
    public static final String OPTL_NTHREADS = "bwaa-nthreads";
    public static final String OPTS_NTHREADS = "bwaat";
    
    public static final String OPTL_MISMATCH_PENAL = "bwaa-mismatch-penal";
    public static final String OPTS_MISMATCH_PENAL = "bwaaM";
    
    public static final String OPTL_GAP_OPEN_PENAL = "bwaa-go-penal";
    public static final String OPTS_GAP_OPEN_PENAL = "bwaaO";
    
    public static final String OPTL_GAP_EXTEND_PENAL = "bwaa-ge-penal";
    public static final String OPTS_GAP_EXTEND_PENAL = "bwaaE";
    
    public static final String OPTL_NBEST_HITS_STOP = "bwaa-nhits-stop";
    public static final String OPTS_NBEST_HITS_STOP = "bwaar";
    
    public static final String OPTL_COLOR_SPACE = "bwaa-color-space";
    public static final String OPTS_COLOR_SPACE = "bwaac";
    
    public static final String OPTL_NO_INTERACTIVE_SEARCH = "bwaa-no-ias";
    public static final String OPTS_NO_INTERACTIVE_SEARCH = "bwaaN";
    
    public static final String OPTL_READ_TRIMMING = "bwaa-read-trimming";
    public static final String OPTS_READ_TRIMMING = "bwaaq";
    
    @Override
    public String getCommandName()
    {
        return CMD_NAME;
    }
    
    @Override
    protected Options getCommandSpecificOptionsImplementation()
    {
        Options bwa_options = new Options();
        
        // Shortread file in Fastq format (required).
        Option option = new Option(OPTS_INPUTFILE, OPTL_INPUTFILE, true,
                                   "Short read file in Fastq format.");
        // The input file is the only required option. getResultPrefix reads it without a null
        // check, so this line guarantees it is there.
        option.setRequired(true);
        bwa_options.addOption(option);
        
        // Prefix of the reference genome database (optional, default value=hg19).
        option = new Option(OPTS_PREFIX, OPTL_PREFIX, true, GenomeReferenceHelper.OPTION_MSG);
        bwa_options.addOption(option);
        
        // Prefix of the resultfiles (optional, default value=inputfile).
        option = new Option(OPTS_RESULTPREFIX, OPTL_RESULTPREFIX, true,
                                   "Prefix of the resultfile. [default value: value of option" + OPTS_INPUTFILE + "]");
        bwa_options.addOption(option);
        
        // Maximum edit distance if the value is INT, or the fraction of missing
        // alignments given 2% uniform base error rate in FLOAT. In the latter
        // case, the maximum edit distance is automatically chosen for different
        // read lengths. [default value: 0.04]
        option = new Option(OPTS_MAX_EDIT_DISTANCE, OPTL_MAX_EDIT_DISTANCE, true,
                            "Maximum edit distance if the value is INT, or the " +
                            "fraction of missing alignments given 2% uniform " +
                            "base error rate in FLOAT. In the latter case, the " +
                            "maximum edit distance is automatically chosen for " +
                            "different read lengths. [default value: 0.04]");
        bwa_options.addOption(option);
        
        // Maximum number of gap opens [default value: 1].
        option = new Option(OPTS_MAX_GAP_OPENS, OPTL_MAX_GAP_OPENS, true,
                            "Maximum number of gap opens " +
                            "[default value: 1]");
        bwa_options.addOption(option);
        
        // Maximum number of gap extensions, -l for k-difference mode
        // (disallowing long gaps) [default value: -1].
        option = new Option(OPTS_MAX_GAP_EXTENSIONS, OPTL_MAX_GAP_EXTENSIONS, true,
                            "Maximum number of gap extensions, -l for " +
                            "k-difference mode (disallowing long gaps) " +
                            "[default value: -1]");
        bwa_options.addOption(option);
        
        // Disallow a long deletion within INT bp towards the 3'-end
        // [default value: 16].
        option = new Option(OPTS_LONG_DEL, OPTL_LONG_DEL, true,
                            "Disallow a long deletion within INT bp " +
                            "towards the 3'-end [default value: 16]");
        bwa_options.addOption(option);
        
        // Disallow an indel within INT bp towards the ends [default value: 5].
        option = new Option(OPTS_INDL, OPTL_INDEL, true,
                            "Disallow an indel within INT bp " +
                            "towards the ends [default value: 5]");
        bwa_options.addOption(option);
        
        // Take the first INT subsequence as seed. If INT is larger than
        // the query sequence, seeding will be dis-abled. For long reads,
        // this option is typically ranged from 25 to 32 for 'k-2'.
        // [default value: inf].
        option = new Option(OPTS_SEED_LENGTH, OPTL_SEED_LENGTH, true,
                            "Take the first INT subsequence as seed. If INT is " +
                            "larger than the query sequence, seeding will be dis-abled. " +
                            "For long reads, this option is typically ranged from " +
                            "25 to 32 for 'k-2'. [default value: inf]");
        bwa_options.addOption(option);
        
        // Maximum edit distance in the seed [default value: 2].
        option = new Option(OPTS_SEED_EDIT_DISTANCE, OPTL_SEED_EDIT_DISTANCE, true,
                            "Maximum edit distance in the seed " +
                            "[default value: 2]");
        bwa_options.addOption(option);
        
        // Number of threads (multi-threading mode) [maximum value: 5, default value: 5].
        option = new Option(OPTS_NTHREADS, OPTL_NTHREADS, true,
                            "Number of threads (multi threading mode) " +
                            "[maximum value: 5, default value: 5]");
        bwa_options.addOption(option);
             
        // Mismatch penalty. BWA will not search for suboptimal 
        // hits with a score lower than (bestScore-misMsc). [default value: 3] 
        option = new Option(OPTS_MISMATCH_PENAL, OPTL_MISMATCH_PENAL, true,
                            "Mismatch penalty. BWA will not search for suboptimal " +
                            "hits with a score lower than (bestScore-misMsc). " +
                            "[default value: 3]");
        bwa_options.addOption(option);
                
        // Gap open penalty [default value: 11]
        option = new Option(OPTS_GAP_OPEN_PENAL, OPTL_GAP_OPEN_PENAL, true,
                            "Gap open penalty [default value: 11]");
        bwa_options.addOption(option);
        
        // Gap extension penalty [default value: 4].
        option = new Option(OPTS_GAP_EXTEND_PENAL, OPTL_GAP_EXTEND_PENAL, true,
                            "Gap extension penalty [default value: 4]");
        bwa_options.addOption(option);
        
        // Proceed with suboptimal alignments if there are no more than INT
        // equally best hits. This option only affects paired-end mapping.
        // Increasing this threshold helps to improve the pairing accuracy at
        // the cost of speed, especially for short reads (~32bp). [default value: 30].
        option = new Option(OPTS_NBEST_HITS_STOP, OPTL_NBEST_HITS_STOP, true,
                            "Proceed with suboptimal alignments if there are no " +
                            "more than INT equally best hits. This option only " +
                            "affects paired-end mapping. Increasing this threshold " +
                            "helps to improve the pairing accuracy at the cost of " +
                            "speed, especially for short reads (~32bp). " +
                            "[default value: 30]");
        bwa_options.addOption(option);
        
        // Reverse query but not complement it, which is required for alignment 
        // in the color space.
        option = new Option(OPTS_COLOR_SPACE, OPTL_COLOR_SPACE, false,
                            "Reverse query but not complement it, which is required " +
                            "for alignment in the color space.");
        bwa_options.addOption(option);

        // Disable interactive search. All hits with no more than maxDiff
        // differences will be found. This mode is much slower than the default.
        option = new Option(OPTS_NO_INTERACTIVE_SEARCH, OPTL_NO_INTERACTIVE_SEARCH, false,
                            "Disable interactive search. All hits with no more " +
                            "than maxDiff differences will be found. This mode " +
                            "is much slower than the default.");
        bwa_options.addOption(option);
        
        // Parameter for read trimming. [default value: 0]
        option = new Option(OPTS_READ_TRIMMING, OPTL_READ_TRIMMING, true,
                            "Parameter for read trimming. BWA trims a read " +
                            "down to argmax_x{\\sum{i0" + "x+1}^l(INT-q_i)} " +
                            "if q_l<INT where l is the original read length. " +
                            "[default value: 0]");
        bwa_options.addOption(option);
        
        return bwa_options;
    }
    
    @Override
    protected String initializeCommandImplementation(CommandLine command, Options parameters)
    {
        // First create a job of type BWA_ALN
        ClusterJobInterface bwa_job = getJobFactory().getInstance(PipelineJobFactory.BWA_ALN);
        
        // Now transfer the parameters of the command to the job parameter map.
        Map<String, ParameterValueInterface> parameter_map = initParameterMap(bwa_job);
        
        try
        {
            // Add the inputfile to the file map of the job as well as to the 
            // parameter list of the job.
            setInputFileByName(command, parameter_map, bwa_job, OPTL_INPUTFILE);
            
            // Set the parameters of the command.
            if(command.hasOption(OPTL_PREFIX))
                addToParameterMap(command, parameter_map, OPTL_PREFIX, "bwaa-P");
            
            if(command.hasOption(OPTL_MAX_EDIT_DISTANCE))
                addToParameterMap(command, parameter_map, OPTL_MAX_EDIT_DISTANCE, "bwaa-n");
            
            if(command.hasOption(OPTL_MAX_GAP_OPENS))
                addToParameterMap(command, parameter_map, OPTL_MAX_GAP_OPENS, "bwaa-o");
            
            if(command.hasOption(OPTL_MAX_GAP_EXTENSIONS))
                addToParameterMap(command, parameter_map, OPTL_MAX_GAP_EXTENSIONS, "bwaa-e");

            if(command.hasOption(OPTL_LONG_DEL))
                addToParameterMap(command, parameter_map, OPTL_LONG_DEL, "bwaa-d");
            
            if(command.hasOption(OPTL_INDEL))
                addToParameterMap(command, parameter_map, OPTL_INDEL, "bwaa-i");
            
            if(command.hasOption(OPTL_SEED_LENGTH))
                addToParameterMap(command, parameter_map, OPTL_SEED_LENGTH, "bwaa-l");
            
            if(command.hasOption(OPTL_SEED_EDIT_DISTANCE))
                addToParameterMap(command, parameter_map, OPTL_SEED_EDIT_DISTANCE, "bwaa-k");
            
            if(command.hasOption(OPTL_NTHREADS))
                addToParameterMap(command, parameter_map, OPTL_NTHREADS, "bwaa-t");
            
            if(command.hasOption(OPTL_MISMATCH_PENAL))
                addToParameterMap(command, parameter_map, OPTL_MISMATCH_PENAL, "bwaa-M");

            if(command.hasOption(OPTL_GAP_OPEN_PENAL))
                addToParameterMap(command, parameter_map, OPTL_GAP_OPEN_PENAL, "bwaa-O");

            if(command.hasOption(OPTL_GAP_EXTEND_PENAL))
                addToParameterMap(command, parameter_map, OPTL_GAP_EXTEND_PENAL, "bwaa-E");
            
            if(command.hasOption(OPTL_NBEST_HITS_STOP))
                addToParameterMap(command, parameter_map, OPTL_NBEST_HITS_STOP, "bwaa-r");

            if(command.hasOption(OPTL_READ_TRIMMING))
                addToParameterMap(command, parameter_map, OPTL_READ_TRIMMING, "bwaa-q");
            
            // switches.
            if(command.hasOption(OPTL_COLOR_SPACE))
                addSwitchToParameterMap(command, parameter_map, OPTL_COLOR_SPACE);
            
            if(command.hasOption(OPTL_NO_INTERACTIVE_SEARCH))
                addSwitchToParameterMap(command, parameter_map, OPTL_NO_INTERACTIVE_SEARCH);
            
            // set the parameter map.
            bwa_job.setParameters(parameter_map);
        } 
        catch (IOException e)
        {
            // Any failure returns its message as the error result. The job is then not registered
            // and no result files are mapped.
            e.printStackTrace();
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
        
        // Derive the prefix of the generated result files.
        String resultPrefix = getResultPrefix(command);
        
        // Create a new file mapping of type JobFileMapping.JobFileType.RESULT_FILE.
        // Here we reference which module-specific identifiers are used encode the file 
        // mapping.
        registerClusterJobFile(getCommandName(), "saifile", 
                resultPrefix + ".sai", JobFileMapping.JobFileType.RESULT_FILE);
        
        registerClusterJobFile(getCommandName(), "logfile", 
                resultPrefix + ".log", JobFileMapping.JobFileType.RESULT_FILE);
        
        // Returning null signals success. Any non-null string is treated as an error message.
        return null;
    }
    
    @Override
    public String checkParameters(CommandLine command)
    {
        // The checks run in order and return the first error found. Later checks are skipped once
        // an earlier one fails.
        String error = checkFileValidityOfFileParameter(command, OPTL_INPUTFILE);
        
        if(error != null)
            return error;
        
        error = GenomeReferenceHelper.checkParameters(command, OPTS_PREFIX, OPTL_PREFIX);
        
        if(error != null)
            return error;
        
        if(command.hasOption(OPTL_NTHREADS))
        {
            try
            {
                // The value is parsed only for validation here. It is still forwarded to the job
                // as the original string.
                int nthreads = Integer.parseInt(command.getOptionValue(OPTL_NTHREADS));
                
                // Values outside the range, such as 0 or 6, are rejected. The bounds match the
                // maximum given in the option help.
                if(nthreads < 1 || nthreads > 5)
                    return "Invalid option value: Opton " + OPTS_NTHREADS + "|" + 
                           OPTL_NTHREADS + " must be in the interval [1,5].";
            }
            catch(NumberFormatException e)
            {
                return "Invalid option value: Opton " + OPTS_NTHREADS + "|" + 
                       OPTL_NTHREADS + ": " + e.getMessage();
            }
        }
        
        return null;
    }

    /**
     * Derive the prefix of the result file, which is used to store the results
     * of the bwa aln command.
     * @param command
     * @return
     */
    private String getResultPrefix(CommandLine command)
    {
        // The explicit result prefix is used unchanged. Only the input-derived name gets its
        // suffixes stripped.
        String prefix = "";
        
        // We can derive the resultfile from the explicitly stated name or use
        // the inputfilename as template.
        if(command.hasOption(OPTL_RESULTPREFIX))
        {
            prefix = command.getOptionValue(OPTL_RESULTPREFIX);
        }
        else
        {
            File inputfile = new File(command.getOptionValue(OPTL_INPUTFILE));
            
            // getName drops the directory, so results are named relative to the job, not to the
            // input's path.
            prefix = inputfile.getName();
            // replaceAll removes every occurrence anywhere in the name, not only the suffix. For
            // example, "a.fq.x.fastq.gz" becomes "a.x". The order matters: ".fastq" must be
            // removed as a whole before it could be split by another pattern. ".fq" cannot match
            // inside ".fastq", so running it first is harmless.
            prefix = prefix.replaceAll("\\.fq", "");
            prefix = prefix.replaceAll("\\.fastq", "");
            prefix = prefix.replaceAll("\\.gz", "");
        }
        
        return prefix;
    }
}
