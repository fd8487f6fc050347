/*
 * Turns the command-line options of the SAM_VC variant-calling step into a configured cluster job
 * and declares the result files that job produces. getCommandSpecificOptionsImplementation
 * declares the options, checkParameters validates the values given, and
 * initializeCommandImplementation copies them into the job's parameter map.
 * initializeCommandImplementation then registers the job and six result files, all under the
 * command name. Both checkParameters and initializeCommandImplementation report failure by
 * returning a message string and success by returning null. Optional options that are absent are
 * never written to the parameter map, so the defaults quoted in the help texts are not set
 * anywhere in this class.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq.vc;

import at.ixdavan.genome.biojava.cli.cmd.GenomeReferenceHelper;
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

/**
 * This command runs the Variant Calling Command (SAM Tools).<br>
 * Command line parameters:<br>
 * <code>Options:</code><br>
 * <ul>
 * <li>
 * -vcB Required: Bam file to be analyzed.
 * </li>
 * <li>
 * -vcR Required: Result filename.
 * </li>
 * <li>
 * -vcP Optional: Prefix of the reference database. Currently values: hg18, hg18.color, hg19, and hg19.colorare allowed. [default
 * value: hg19].
 * </li>
 * <li>
 * -vcs Optional: SNP quality threshold for filtering low quality SNPs. [default value: 50].
 * </li>
 * <li>
 * -vci Optional: Indel quality thresholf for filtering low quality Indels. [default value: 20].
 * </li>
 * <li>
 * -vca Optional: Use simplified SOAPsnp model.
 * </li>
 * <li>
 * -vcm Optional: Pileup option filtering reads with bits in INT. [default value: 1796].
 * </li>
 * <li>
 * -vcM Optional: Cap mapping quality threshold. [default value: 60].
 * </li>
 * <li>
 * -vcT Optional: Theta in the maq consensus calling model. [default value: 0.85].
 * </li>
 * <li>
 * -vcN Optional: Number of haplotypes in the sample. [default value: 2].
 * </li>
 * <li>
 * -vcr Optional: Prior of a difference between two haplotypes. [default value: 0.001].
 * </li>
 * <li>
 * -vcG Optional: Prior of an indel between two haplotypes. [default value: 0.00015].
 * </li>
 * <li>
 * -vcI Optional: Phred probability of an indel in sequencing/prep. [default value: 40].
 * </li>
 * <li>
 * -vcQ Optional: Minimum root mean square mapping quality for SNPs. [default value: 25].
 * </li>
 * <li>
 * -vcq Optional: Minimum root mean square mapping quality for gaps. [default value: 10].
 * </li>
 * <li>
 * -vcd Optional: Minimum read depth required. [default value: 3].
 * </li>
 * <li>
 * -vcD Optional: Maximum read depth allowed. [default value: 100].
 * </li>
 * <li>
 * -vcg Optional: Minimum indel score for nearby SNP filtering. [default value: 25].
 * </li>
 * <li>
 * -vcw Optional: SNP within INT bp around a gap to be filtered. [default value: 10].
 * </li>
 * <li>
 * -vcW Optional: Window size for filtering dense SNPs. [default value: 10].
 * </li>
 * <li>
 * -vcn Optional: Maximum number of SNPs in a window. [default value: 2].
 * </li>
 * <li>
 * -vcl Optional: Window size for filtering adjacent gaps. [default value: 30].
 * </li>
 * </ul>
 */
public class VCCSCommand extends AbstractClusterPipelineCommand
{
    /**
     * Returned by getCommandName, which keys the job registration and each result file
     * registration in initializeCommandImplementation.
     */
    public final static String CMD_NAME = "SAM_VC";
    
    /**
     * Each OPTL_/OPTS_ pair gives the long and short name of one Option. Every lookup in this
     * class (hasOption, getOptionValue, the checks and the parameter map calls) passes only the
     * short OPTS_ name.
     */
    public final static String OPTL_PREFIX       = "vc-prefix";
    public final static String OPTS_PREFIX       = "vcP";
    public final static String OPTL_INPUTFILE    = "vc-bamfile";
    public final static String OPTS_INPUTFILE    = "vcB";
    public final static String OPTL_RESULTFILE   = "vc-resultfile";
    public final static String OPTS_RESULTFILE   = "vcR";
    public final static String OPTL_SNP_QT   = "vc-snp-qt";
    public final static String OPTS_SNP_QT   = "vcs";
    public final static String OPTL_INDEL_QT   = "vc-indel-qt";
    public final static String OPTS_INDEL_QT   = "vci";
    /**
     * The only option declared without an argument. Its presence alone is the value, so it is
     * copied with addSwitchToParameterMap rather than addToParameterMap.
     */
    public final static String OPTL_SOAPSNP   = "vc-soap";
    public final static String OPTS_SOAPSNP   = "vca";
    /**
     * Takes an integer read mask. checkParameters validates it only as an int, with no sign or
     * range check.
     */
    public final static String OPTL_FILTER_READ_MASK   = "vc-filter-read-mask";
    public final static String OPTS_FILTER_READ_MASK   = "vcm";
    /**
     * Along with OPTS_N_HAP, OPTS_SNP_GAP, OPTS_SNP_WINSIZE, OPTS_N_SNP_WIN and OPTS_GAP_WINSIZE,
     * this option gets an extra check in checkParameters that rejects negative values.
     */
    public final static String OPTL_CAP_MQ   = "vc-cap-mq";
    public final static String OPTS_CAP_MQ   = "vcM";
    /**
     * Checked with checkRatioParameterValidity, the only option in this class validated that way.
     */
    public final static String OPTL_THETA   = "vc-theta";
    public final static String OPTS_THETA   = "vcT";
    public final static String OPTL_N_HAP   = "vc-no-hap";
    public final static String OPTS_N_HAP   = "vcN";
    /**
     * This prior and OPTS_PRIOR_INDEL_HAP are the two options checked as doubles rather than ints.
     */
    public final static String OPTL_PRIOR_SNP_HAP   = "vc-prior-snp-hap";
    public final static String OPTS_PRIOR_SNP_HAP   = "vcr";
    public final static String OPTL_PRIOR_INDEL_HAP   = "vc-prior-indel-hap";
    public final static String OPTS_PRIOR_INDEL_HAP   = "vcG";
    public final static String OPTL_PHRED_INDEL   = "vc-phred-indel";
    public final static String OPTS_PHRED_INDEL   = "vcI";
    public final static String OPTL_SNP_RMS   = "vc-rms-snp-qt";
    public final static String OPTS_SNP_RMS   = "vcQ";
    public final static String OPTL_GAP_RMS   = "vc-rms-indel-qt";
    public final static String OPTS_GAP_RMS   = "vcq";
    public final static String OPTL_MIN_RD   = "vc-min-read-depth";
    public final static String OPTS_MIN_RD   = "vcd";
    public final static String OPTL_MAX_RD   = "vc-max-read-depth";
    public final static String OPTS_MAX_RD   = "vcD";
    public final static String OPTL_MIN_INDEL   = "vc-min-indel-score";
    public final static String OPTS_MIN_INDEL   = "vcg";
    public final static String OPTL_SNP_GAP   = "vc-SNP-gap";
    public final static String OPTS_SNP_GAP   = "vcw";
    public final static String OPTL_SNP_WINSIZE   = "vc-SNP-winsize";
    public final static String OPTS_SNP_WINSIZE   = "vcW";
    public final static String OPTL_N_SNP_WIN   = "vc-no-SNP-win";
    public final static String OPTS_N_SNP_WIN   = "vcn";
    public final static String OPTL_GAP_WINSIZE   = "vc-gap-winsize";
    public final static String OPTS_GAP_WINSIZE   = "vcl";
    

	/**
	 * Supplies CMD_NAME, the key under which initializeCommandImplementation registers the job and
	 * its files.
	 */
	@Override
	public String getCommandName()
	{
		return CMD_NAME;
	}

    /**
     * Builds the option set for this command: two required file options, the reference prefix, one
     * switch and nineteen valued tuning options. The short names must match the constants used in
     * checkParameters and initializeCommandImplementation, or values will be silently ignored.
     */
    @Override
    protected Options getCommandSpecificOptionsImplementation() 
    {
        // A new Options instance is built on every call, so nothing is shared between invocations.
        Options options = new Options();

        // Marked required. When the option is missing, a commons-cli parser rejects the command
        // line before checkParameters or initializeCommandImplementation run.
        Option option = new Option(OPTS_INPUTFILE, OPTL_INPUTFILE, true,
            "Bam file to be analyzed.");
        option.setRequired(true);
        options.addOption(option);
        
        // Also required. Its value is never put into the parameter map; it only sets the base name
        // of the result files registered in initializeCommandImplementation.
        option = new Option(OPTS_RESULTFILE, OPTL_RESULTFILE, true,
            "Variant resultfile.");
        option.setRequired(true);
        options.addOption(option);
    
        // The help text comes from GenomeReferenceHelper.OPTION_MSG, and checkParameters validates
        // the value with GenomeReferenceHelper. The allowed prefixes are therefore defined there,
        // not in this class.
        option = new Option(OPTS_PREFIX, OPTL_PREFIX, true, GenomeReferenceHelper.OPTION_MSG);
        options.addOption(option);
        
        // The default quoted here is help text only. If the option is absent,
        // initializeCommandImplementation adds nothing for it, and the job keeps whatever
        // initParameterMap put into the map.
        option = new Option(OPTS_SNP_QT, OPTL_SNP_QT, true, "SNP quality threshold for filtering low quality SNPs. [default value: 50]");
        options.addOption(option);
        
        option = new Option(OPTS_INDEL_QT, OPTL_INDEL_QT, true, "Indel quality thresholf for filtering low quality Indels. [default value: 20]");
        options.addOption(option);
        
        // The third argument, false, means the option takes no value, so line.getOptionValue would
        // yield null for it.
        option = new Option(OPTS_SOAPSNP, OPTL_SOAPSNP, false, "Use simplified SOAPsnp model.");
        options.addOption(option);
        
        option = new Option(OPTS_FILTER_READ_MASK, OPTL_FILTER_READ_MASK, true, "Pileup option filtering reads with bits in INT. [default value: 1796]");
        options.addOption(option);
        
        option = new Option(OPTS_CAP_MQ, OPTL_CAP_MQ, true, "Cap mapping quality threshold. [default value: 60]");
        options.addOption(option);
        
        option = new Option(OPTS_THETA, OPTL_THETA, true, "Theta in the maq consensus calling model. [default value: 0.85]");
        options.addOption(option);
        
        option = new Option(OPTS_N_HAP, OPTL_N_HAP, true, "Number of haplotypes in the sample. [default value: 2]");
        options.addOption(option);
        
        option = new Option(OPTS_PRIOR_SNP_HAP, OPTL_PRIOR_SNP_HAP, true, "Prior of a difference between two haplotypes. [default value: 0.001]");
        options.addOption(option);
        
        option = new Option(OPTS_PRIOR_INDEL_HAP, OPTL_PRIOR_INDEL_HAP, true, "Prior of an indel between two haplotypes. [default value: 0.00015]");
        options.addOption(option);
        
        option = new Option(OPTS_PHRED_INDEL, OPTL_PHRED_INDEL, true, "Phred probability of an indel in sequencing/prep. [default value: 40]");
        options.addOption(option);
        
        option = new Option(OPTS_SNP_RMS, OPTL_SNP_RMS, true, "Minimum root mean square mapping quality for SNPs. [default value: 25]");
        options.addOption(option);
        
        option = new Option(OPTS_GAP_RMS, OPTL_GAP_RMS, true, "Minimum root mean square mapping quality for gaps. [default value: 10]");
        options.addOption(option);
        
        option = new Option(OPTS_MIN_RD, OPTL_MIN_RD, true, "Minimum read depth required. [default value: 3]");
        options.addOption(option);
        
        option = new Option(OPTS_MAX_RD, OPTL_MAX_RD, true, "Maximum read depth allowed. [default value: 100]");
        options.addOption(option);
        
        option = new Option(OPTS_MIN_INDEL, OPTL_MIN_INDEL, true, "Minimum indel score for nearby SNP filtering. [default value: 25]");
        options.addOption(option);
        
        option = new Option(OPTS_SNP_GAP, OPTL_SNP_GAP, true, "SNP within INT bp around a gap to be filtered. [default value: 10]");
        options.addOption(option);
        
        option = new Option(OPTS_SNP_WINSIZE, OPTL_SNP_WINSIZE, true, "Window size for filtering dense SNPs. [default value: 10]");
        options.addOption(option);
        
        option = new Option(OPTS_N_SNP_WIN, OPTL_N_SNP_WIN, true, "Maximum number of SNPs in a window. [default value: 2]");
        options.addOption(option);
        
        option = new Option(OPTS_GAP_WINSIZE, OPTL_GAP_WINSIZE, true, "Window size for filtering adjacent gaps. [default value: 30]");
        options.addOption(option);

        // Returned to the abstract base class, which exposes it through its own option handling.
        return (options);
    }
    
    /**
     * Returns null on success or an error message on failure. The job is registered only when
     * every parameter was applied without an IOException or ClusterJobException. On failure,
     * neither the job nor any of its result files is registered.
     */
    @Override
    protected String initializeCommandImplementation(CommandLine line, Options options) 
    {   
        // The job template is fetched by its task from the job factory. The parameter
        // map is then built from that same job, so the map's keys are the ones that job defines.
        ClusterJobInterface job = getJobFactory().getInstance(PipelineJobFactory.SAM_VC);
        Map<String, ParameterValueInterface> params = initParameterMap(job);
        
        try
        {
            // The BAM input is applied first and unconditionally, because the option is required.
            // Unlike the other options, the job itself is passed along here, not just the map.
            setInputFileByName(line, params, job, OPTS_INPUTFILE);
            
            // Each optional value is copied only when the user supplied it. Adding an entry for an
            // absent option would overwrite the map entry initParameterMap created from the job.
            if (line.hasOption(OPTS_PREFIX))
            {
                addToParameterMap(line, params, OPTS_PREFIX);
            }
            
            if (line.hasOption(OPTS_SNP_QT))
            {
                addToParameterMap(line, params, OPTS_SNP_QT);
            }
            
            if (line.hasOption(OPTS_INDEL_QT))
            {
                addToParameterMap(line, params, OPTS_INDEL_QT);
            }
            
            if (line.hasOption(OPTS_FILTER_READ_MASK))
            {
                addToParameterMap(line, params, OPTS_FILTER_READ_MASK);
            }
            
            if (line.hasOption(OPTS_CAP_MQ))
            {
                addToParameterMap(line, params, OPTS_CAP_MQ);
            }
            
            if (line.hasOption(OPTS_THETA))
            {
                addToParameterMap(line, params, OPTS_THETA);
            }
            
            if (line.hasOption(OPTS_N_HAP))
            {
                addToParameterMap(line, params, OPTS_N_HAP);
            }
            
            if (line.hasOption(OPTS_PRIOR_SNP_HAP))
            {
                addToParameterMap(line, params, OPTS_PRIOR_SNP_HAP);
            }
            
            if (line.hasOption(OPTS_PRIOR_INDEL_HAP))
            {
                addToParameterMap(line, params, OPTS_PRIOR_INDEL_HAP);
            }
            
            if (line.hasOption(OPTS_PHRED_INDEL))
            {
                addToParameterMap(line, params, OPTS_PHRED_INDEL);
            }
            
            if (line.hasOption(OPTS_SNP_RMS))
            {
                addToParameterMap(line, params, OPTS_SNP_RMS);
            }
            
            if (line.hasOption(OPTS_GAP_RMS))
            {
                addToParameterMap(line, params, OPTS_GAP_RMS);
            }
            
            if (line.hasOption(OPTS_MIN_RD))
            {
                addToParameterMap(line, params, OPTS_MIN_RD);
            }
            
            if (line.hasOption(OPTS_MAX_RD))
            {
                addToParameterMap(line, params, OPTS_MAX_RD);
            }
            
            if (line.hasOption(OPTS_MIN_INDEL))
            {
                addToParameterMap(line, params, OPTS_MIN_INDEL);
            }
            
            if (line.hasOption(OPTS_SNP_GAP))
            {
                addToParameterMap(line, params, OPTS_SNP_GAP);
            }
            
            if (line.hasOption(OPTS_SNP_WINSIZE))
            {
                addToParameterMap(line, params, OPTS_SNP_WINSIZE);
            }
            
            if (line.hasOption(OPTS_N_SNP_WIN))
            {
                addToParameterMap(line, params, OPTS_N_SNP_WIN);
            }
            
            if (line.hasOption(OPTS_GAP_WINSIZE))
            {
                addToParameterMap(line, params, OPTS_GAP_WINSIZE);
            }
            
            // The switch is added last, but its position does not matter, because each call writes
            // a separate key named by its short option.
            if (line.hasOption(OPTS_SOAPSNP))
            {
                addSwitchToParameterMap(line, params, OPTS_SOAPSNP);
            }
            
            // The parameters are pushed to the job once, after all entries are collected. An
            // exception thrown here still falls into the catch blocks below, so the job is left
            // unregistered.
            job.setParameters(params);
        }
        catch (IOException e)
        {
            // The exception message becomes the command's error result. Nothing has been
            // registered yet at this point.
            return (e.getMessage());
        }
        catch (ClusterJobException e)
        {
            return (e.getMessage());
        }
        
        // Reached only when the try block completed. The same command name is used for the file
        // registrations that follow.
        registerClusterJob(getCommandName(), job);
        
        // The base name is derived from the result option, not the input BAM. The six registered
        // files differ only in the suffix appended to this base.
        String resultVariantFile = FileUtils.removeFileExtension(line.getOptionValue(OPTS_RESULTFILE));
        // Example: with base "out", the key "rawvc" maps to out.var.raw.txt and the key "filtervc"
        // on the next line to out.var.flt.txt. All six files are registered as RESULT_FILE.
        registerClusterJobFile(getCommandName(), "rawvc", resultVariantFile + ".var.raw.txt", JobFileMapping.JobFileType.RESULT_FILE);
        registerClusterJobFile(getCommandName(), "filtervc", resultVariantFile + ".var.flt.txt", JobFileMapping.JobFileType.RESULT_FILE);
        // The final SNP and indel calls go to two separate files keyed "finalsnp" and
        // "finalindel".
        registerClusterJobFile(getCommandName(), "finalsnp", resultVariantFile + ".snp.final.txt", JobFileMapping.JobFileType.RESULT_FILE);
        registerClusterJobFile(getCommandName(), "finalindel", resultVariantFile + ".indel.final.txt", JobFileMapping.JobFileType.RESULT_FILE);
        // The consensus output is the only one of the six with a .fq suffix, and the log file
        // below uses .log.
        registerClusterJobFile(getCommandName(), "consensus", resultVariantFile + ".var.fq", JobFileMapping.JobFileType.RESULT_FILE);
        registerClusterJobFile(getCommandName(), "logfile", resultVariantFile + ".log", JobFileMapping.JobFileType.RESULT_FILE);
        
        // Null signals success to the caller, matching the convention of checkParameters.
        return (null);
    }

    /**
     * Validates options in a fixed order and returns the first error message, or null if every
     * supplied option passes. Absent optional options are skipped, and the result file and the
     * switch are not checked here.
     */
    @Override
    public String checkParameters(CommandLine line)
    {
        String result;
        
        // The input file is checked first, so a bad BAM path is reported before any tuning-option
        // error.
        result = checkFileValidityOfFileParameter(line, OPTS_INPUTFILE);
        if (result != null) return result;
        
        // The prefix is delegated to GenomeReferenceHelper, together with its long name, for that
        // helper's own message.
        if (line.hasOption(OPTS_PREFIX))
        {
            result = GenomeReferenceHelper.checkParameters(line, OPTS_PREFIX, OPTL_PREFIX);
            if (result != null) return result;
        }
        
        if (line.hasOption(OPTS_SNP_QT))
        {
            result = checkIntParameterValidity(line, OPTS_SNP_QT);
            if (result != null) return result;
        }
        
        if (line.hasOption(OPTS_INDEL_QT))
        {
            result = checkIntParameterValidity(line, OPTS_INDEL_QT);
            if (result != null) return result;
        }
        
        if (line.hasOption(OPTS_FILTER_READ_MASK))
        {
            result = checkIntParameterValidity(line, OPTS_FILTER_READ_MASK);
            if (result != null) return result;
        }
        
        if (line.hasOption(OPTS_CAP_MQ))
        {
            result = checkIntParameterValidity(line, OPTS_CAP_MQ);
            if (result != null) return result;
            // The parse runs only after checkIntParameterValidity returned null for this option.
            // The check rejects only values below zero, so 0 is accepted: "-vcM 0" passes while
            // "-vcM -1" returns the message.
            if (Integer.parseInt(line.getOptionValue(OPTS_CAP_MQ)) < 0)
            {
                return "Integer parameter must be a positive integer.";
            }
        }
        
        // Theta is validated as a ratio, not as an int or double.
        if (line.hasOption(OPTS_THETA))
        {
            result = checkRatioParameterValidity(line, OPTS_THETA);
            if (result != null) return result;
        }
        
        if (line.hasOption(OPTS_N_HAP))
        {
            result = checkIntParameterValidity(line, OPTS_N_HAP);
            if (result != null) return result;
            // Same pattern as the cap check: first validate the value as an int, then reject a
            // value below zero.
            if (Integer.parseInt(line.getOptionValue(OPTS_N_HAP)) < 0)
            {
                return "Integer parameter must be a positive integer.";
            }
        }
        
        // The two haplotype priors accept any value that checkDoubleParameterValidity accepts. No
        // range or sign check is added here.
        if (line.hasOption(OPTS_PRIOR_SNP_HAP))
        {
            result = checkDoubleParameterValidity(line, OPTS_PRIOR_SNP_HAP);
            if (result != null) return result;
        }
        
        if (line.hasOption(OPTS_PRIOR_INDEL_HAP))
        {
            result = checkDoubleParameterValidity(line, OPTS_PRIOR_INDEL_HAP);
            if (result != null) return result;
        }
        
        // The phred, RMS, depth and indel-score options below are validated as ints only, so
        // negative values pass unless the helper itself rejects them.
        if (line.hasOption(OPTS_PHRED_INDEL))
        {
            result = checkIntParameterValidity(line, OPTS_PHRED_INDEL);
            if (result != null) return result;
        }
        
        if (line.hasOption(OPTS_SNP_RMS))
        {
            result = checkIntParameterValidity(line, OPTS_SNP_RMS);
            if (result != null) return result;
        }
        
        if (line.hasOption(OPTS_GAP_RMS))
        {
            result = checkIntParameterValidity(line, OPTS_GAP_RMS);
            if (result != null) return result;
        }
        
        if (line.hasOption(OPTS_MIN_RD))
        {
            result = checkIntParameterValidity(line, OPTS_MIN_RD);
            if (result != null) return result;
        }
        
        // The minimum and maximum read depth are checked independently. Nothing here compares one
        // with the other.
        if (line.hasOption(OPTS_MAX_RD))
        {
            result = checkIntParameterValidity(line, OPTS_MAX_RD);
            if (result != null) return result;
        }
        
        if (line.hasOption(OPTS_MIN_INDEL))
        {
            result = checkIntParameterValidity(line, OPTS_MIN_INDEL);
            if (result != null) return result;
        }
        
        if (line.hasOption(OPTS_SNP_GAP))
        {
            result = checkIntParameterValidity(line, OPTS_SNP_GAP);
            if (result != null) return result;
            // The gap, window-size and SNP-count options each repeat the non-negative check after
            // the int validation.
            if (Integer.parseInt(line.getOptionValue(OPTS_SNP_GAP)) < 0)
            {
                return "Integer parameter must be a positive integer.";
            }
        }
        
        if (line.hasOption(OPTS_SNP_WINSIZE))
        {
            result = checkIntParameterValidity(line, OPTS_SNP_WINSIZE);
            if (result != null) return result;
            if (Integer.parseInt(line.getOptionValue(OPTS_SNP_WINSIZE)) < 0)
            {
                return "Integer parameter must be a positive integer.";
            }
        }
        
        if (line.hasOption(OPTS_N_SNP_WIN))
        {
            result = checkIntParameterValidity(line, OPTS_N_SNP_WIN);
            if (result != null) return result;
            if (Integer.parseInt(line.getOptionValue(OPTS_N_SNP_WIN)) < 0)
            {
                return "Integer parameter must be a positive integer.";
            }
        }
        
        if (line.hasOption(OPTS_GAP_WINSIZE))
        {
            result = checkIntParameterValidity(line, OPTS_GAP_WINSIZE);
            if (result != null) return result;
            if (Integer.parseInt(line.getOptionValue(OPTS_GAP_WINSIZE)) < 0)
            {
                return "Integer parameter must be a positive integer.";
            }
        }
        
        // Reached only when every supplied option passed its checks.
        return (null);
    }
}
