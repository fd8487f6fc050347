/*
 * Sets up a command-line command that checks a SAM or BAM file by submitting a cluster job instead
 * of running Picard's ValidateSamFile locally. The options built in
 * getCommandSpecificOptionsImplementation are read back in two places. checkParameters tests their
 * values against Picard's Mode and SAMValidationError.Type enums and the inherited int and boolean
 * checks. initializeCommandImplementation copies the options that are present into the job's
 * parameter map. The job and its result, log and error files are all registered under the same
 * CMD_NAME key, which is what ties them together.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq.sam;

import at.ixdavan.genome.biojava.cli.pipeline.AbstractClusterPipelineCommand;
import at.ixdavan.genome.biojava.cli.pipeline.JobFileMapping;
import at.ixdavan.genome.biojava.cli.pipeline.cluster.PipelineJobFactory;
import at.ixdavan.genome.clusterclient.ClusterJobInterface;
import at.ixdavan.genome.clusterclient.exception.ClusterJobException;
import at.ixdavan.genome.clusterservice.servicedefinition.parametervalues.ParameterValueInterface;

import java.io.IOException;
import java.util.Map;

import net.sf.picard.sam.ValidateSamFile;
import net.sf.samtools.SAMValidationError;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class ValidateSamFileCSCommand extends AbstractClusterPipelineCommand
{
	/**
	 * Key under which the job and each of its files are registered, and the value getCommandName
	 * reports.
	 */
	public static final String CMD_NAME = "VAL_SAM"; 
	
	
	/**
	 * Each option has a long and a short name, all starting with "vs". Commons-cli resolves a name
	 * given to hasOption or getOptionValue against both forms, which is why the lookups below mix
	 * OPTL_ and OPTS_ constants.
	 */
	private static final String OPTL_INPUT = "vs-input";
	private static final String OPTS_INPUT = "vsi";
	
	private static final String OPTL_OUTPUT = "vs-output";
	private static final String OPTS_OUTPUT = "vso";
	
	private static final String OPTL_MODE = "vs-mode";
	private static final String OPTS_MODE = "vsm";
	
	private static final String OPTL_IGNORE = "vs-ignore";
	/**
	 * Differs from OPTS_INPUT ("vsi") only in the case of its last letter. Commons-cli matches
	 * option names case-sensitively, so the two stay distinct.
	 */
	private static final String OPTS_IGNORE = "vsI";
	
	private static final String OPTL_MAX_OUTPUT = "vs-max-output";
	private static final String OPTS_MAX_OUTPUT = "vsmo";
	
	private static final String OPTL_REFERENCE_SEQUENCE = "vs-reference-sequence";
	private static final String OPTS_REFERENCE_SEQUENCE = "vsrs";
	
	private static final String OPTL_IGNORE_WARNINGS = "vs-ignore-warnings";
	private static final String OPTS_IGNORE_WARNINGS = "vsiw";
	
	private static final String OPTL_IS_BISULFITE_SEQUENCED = "vs-bisulfite";
	private static final String OPTS_IS_BISULFITE_SEQUENCED = "vsb";
	
	
	public String getCommandName()
	{
		return CMD_NAME;
	}
	
	/**
	 * Only input and output are marked required, so commons-cli parsing rejects a command line
	 * that lacks either. No defaults are set here: the default values quoted in the descriptions
	 * are not applied by this code.
	 */
	protected Options getCommandSpecificOptionsImplementation()
	{
		Options opts = new Options();
		
		Option opt = new Option(OPTS_INPUT, OPTL_INPUT, true, "Input SAM/BAM file.");
		opt.setRequired(true);
		opts.addOption(opt);
		
		opt = new Option(OPTS_OUTPUT, OPTL_OUTPUT, true, "Output file.");
		opt.setRequired(true);
		opts.addOption(opt);
		
		// Allowed values are enforced in checkParameters, where case is ignored.
		opt = new Option(OPTS_MODE, OPTL_MODE, true, "Mode of output. [default value: VERBOSE, possible values: {" + 
				"VERBOSE, SUMMARY}]");
		opts.addOption(opt);
		
		// The value is one comma-separated string; splitting it and checking each entry happen in
		// checkParameters.
		opt = new Option(OPTS_IGNORE, OPTL_IGNORE, true, "List of validation error types to ignore. [possible values: {" + 
				"INVALID_FLAG_PROPER_PAIR, INVALID_FLAG_MATE_UNMAPPED, " +
				"MISMATCH_FLAG_MATE_UNMAPPED, INVALID_FLAG_MATE_NEG_STRAND, " +
				"INVALID_FLAG_SECOND_OF_PAIR, PAIRED_READ_NOT_MARKED_AS_FIRST_OR_SECOND, " +
				"ADJACENCT_INDEL_IN_CIGAR, INVALID_MATE_REF_INDEX, " +  
				"MISMATCH_MATE_REF_INDEX, INVALID_REFERENCE_INDEX, " + 
				"INVALID_ALIGNMENT_START, MISMATCH_MATE_ALIGNMENT_START, " + 
				"MATE_FIELD_MISMATCH, INVALID_TAG_NM, " +
				"MISSING_TAG_NM, MISSING_HEADER, " +
				"MISSING_SEQUENCE_DICTIONARY, MISSING_READ_GROUP, " + 
				"RECORD_OUT_OF_ORDER, READ_GROUP_NOT_FOUND, " + 
				"INVALID_INDEXING_BIN, MISSING_VERSION_NUMBER, " + 
				"INVALID_VERSION_NUMBER, TRUNCATED_FILE, " + 
				"MISMATCH_READ_LENGTH_AND_QUALS_LENGTH, EMPTY_READ, " + 
				"CIGAR_MAPS_OFF_REFERENCE, MISMATCH_READ_LENGTH_AND_E2_LENGTH, " +
				"MISMATCH_READ_LENGTH_AND_U2_LENGTH, E2_BASE_EQUALS_PRIMARY_BASE, " +
				"BAM_FILE_MISSING_TERMINATOR_BLOCK, UNRECOGNIZED_HEADER_TYPE, " +
				"POORLY_FORMATTED_HEADER_TAG, HEADER_TAG_MULTIPLY_DEFINED, " +
				"HEADER_RECORD_MISSING_REQUIRED_TAG, INVALID_DATE_STRING, " +
				"TAG_VALUE_TOO_LARGE, INVALID_PREDICTED_MEDIAN_INSERT_SIZE}]");
		opts.addOption(opt);

		opt = new Option(OPTS_MAX_OUTPUT, OPTL_MAX_OUTPUT, true, "The maximum number of lines output in verbose mode. [Default value: 100]");
		opts.addOption(opt);
		
		opt = new Option(OPTS_REFERENCE_SEQUENCE, OPTL_REFERENCE_SEQUENCE, true, "Reference sequence file, the NM tag check will be skipped if this is missing.");
		opts.addOption(opt);
		
		// Created with hasArg true, so the user must supply a value, which checkParameters checks
		// as a boolean, rather than giving a bare flag.
		opt = new Option(OPTS_IGNORE_WARNINGS, OPTL_IGNORE_WARNINGS, true, "If set, only report errors, and ignore warnings.");
		opts.addOption(opt);
		
		opt = new Option(OPTS_IS_BISULFITE_SEQUENCED, OPTL_IS_BISULFITE_SEQUENCED, true, "Whether the SAM or BAM file consists of bisulfite sequenced reads. " +
				"If so, C->T is not counted as an error in computing the value of the NM tag.");
		opts.addOption(opt);

		return(opts);
	}
	
    /**
     * Creates the VAL_SAM job, fills its parameter map from the command line, and registers the
     * job and its files. Returns null on success, or the message of a caught ClusterJobException
     * or IOException, so failures reach the caller as strings rather than exceptions.
     */
    protected String initializeCommandImplementation(CommandLine command, Options parameters)
    {
    	// pipeline job id of the SAM file validation
    	ClusterJobInterface job = new PipelineJobFactory().getInstance(PipelineJobFactory.VAL_SAM);
    	Map<String, ParameterValueInterface> parameterMap = initParameterMap(job);
    	
    	try
    	{
    		// The input file goes through setInputFileByName rather than addToParameterMap, as
    		// does the reference sequence, which is only added when it was given.
    		setInputFileByName(command, parameterMap, job, OPTS_INPUT);
    		
    		if (command.hasOption(OPTS_REFERENCE_SEQUENCE))
    		{
    			setInputFileByName(command, parameterMap, job, OPTS_REFERENCE_SEQUENCE);
    		}
    		
    		// Each optional value is copied only when present, so options left off the command
    		// line are absent from the map.
    		if (command.hasOption(OPTL_MODE)) addToParameterMap(command, parameterMap, OPTS_MODE);
    		if (command.hasOption(OPTL_IGNORE)) addToParameterMap(command, parameterMap, OPTS_IGNORE);
    		if (command.hasOption(OPTL_MAX_OUTPUT)) addToParameterMap(command, parameterMap, OPTS_MAX_OUTPUT);
    		if (command.hasOption(OPTL_IGNORE_WARNINGS)) addToParameterMap(command, parameterMap, OPTS_IGNORE_WARNINGS);
    		if (command.hasOption(OPTL_IS_BISULFITE_SEQUENCED)) addToParameterMap(command, parameterMap, OPTS_IS_BISULFITE_SEQUENCED);
    		
			// The map is handed to the job only after every entry has been added.
			job.setParameters(parameterMap);
			
			// The job is registered under CMD_NAME before the files that refer to it by that same
			// name.
			registerClusterJob(CMD_NAME, job);
			
			// result file
			registerClusterJobFile(CMD_NAME, "result", command.getOptionValue(OPTS_OUTPUT), JobFileMapping.JobFileType.RESULT_FILE);
			
			// log files handling
			registerClusterJobFile(CMD_NAME, "log", "mark_dupliactes.log", JobFileMapping.JobFileType.RESULT_FILE);
			// The log and error files use fixed names that do not depend on the command line, so
			// every run of this command targets the same two names.
			registerClusterJobFile(CMD_NAME, "error", "mark_dupliactes.err", JobFileMapping.JobFileType.RESULT_FILE);
			
			return(null);
    	}
    	catch (ClusterJobException e) {return(e.getMessage());}
    	catch (IOException e) {return(e.getMessage());}
    }

	/**
	 * Returns at the first problem found, with a message naming the offending value and the short
	 * option name. For example, "-vsm FAST" yields: Invalid option value "FAST" for option vsm.
	 */
	public String checkParameters(CommandLine command)
	{
		String error = null;
		
		if (command.hasOption(OPTS_MODE))
		{
			String mode = command.getOptionValue(OPTS_MODE);
			// Compares case-insensitively against the enum's toString, so "summary" and "SUMMARY"
			// both pass.
			if (!mode.equalsIgnoreCase(ValidateSamFile.Mode.SUMMARY.toString()) && 
					!mode.equalsIgnoreCase(ValidateSamFile.Mode.VERBOSE.toString()))
			{
				return("Invalid option value \"" + mode + "\" for option " + OPTS_MODE);
			}
		}
		
		if (command.hasOption(OPTS_IGNORE))
		{
			// comma separated values
			String ignoredVals = command.getOptionValue(OPTS_IGNORE);
			
			// For example, "EMPTY_READ, MISSING_HEADER" splits into two entries. Each entry is
			// trimmed before comparison, so spaces after commas are accepted. The error message,
			// however, quotes the untrimmed entry.
			String[] ignores = ignoredVals.split(",");
			
			if (ignores != null)
			{
				for (String ignore : ignores)
				{
					String trimmed = ignore.trim();
					
					// An entry passes only if it equals, ignoring case, one of the
					// SAMValidationError types listed here. The first entry that matches none of
					// them ends the check.
					if (!trimmed.equalsIgnoreCase(SAMValidationError.Type.ADJACENCT_INDEL_IN_CIGAR.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.BAM_FILE_MISSING_TERMINATOR_BLOCK.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.CIGAR_MAPS_OFF_REFERENCE.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.E2_BASE_EQUALS_PRIMARY_BASE.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.EMPTY_READ.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.HEADER_RECORD_MISSING_REQUIRED_TAG.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.HEADER_TAG_MULTIPLY_DEFINED.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.INVALID_ALIGNMENT_START.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.INVALID_CIGAR.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.INVALID_DATE_STRING.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.INVALID_FLAG_FIRST_OF_PAIR.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.INVALID_FLAG_MATE_NEG_STRAND.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.INVALID_FLAG_MATE_UNMAPPED.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.INVALID_FLAG_NOT_PRIM_ALIGNMENT.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.INVALID_FLAG_PROPER_PAIR.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.INVALID_FLAG_READ_UNMAPPED.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.INVALID_FLAG_SECOND_OF_PAIR.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.INVALID_INDEXING_BIN.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.INVALID_INSERT_SIZE.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.INVALID_MAPPING_QUALITY.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.INVALID_MATE_REF_INDEX.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.INVALID_PREDICTED_MEDIAN_INSERT_SIZE.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.INVALID_REFERENCE_INDEX.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.INVALID_TAG_NM.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.INVALID_VERSION_NUMBER.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.MATE_FIELD_MISMATCH.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.MISMATCH_FLAG_MATE_NEG_STRAND.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.MISMATCH_FLAG_MATE_UNMAPPED.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.MISMATCH_MATE_ALIGNMENT_START.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.MISMATCH_MATE_REF_INDEX.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.MISMATCH_READ_LENGTH_AND_E2_LENGTH.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.MISMATCH_READ_LENGTH_AND_QUALS_LENGTH.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.MISMATCH_READ_LENGTH_AND_U2_LENGTH.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.MISSING_HEADER.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.MISSING_READ_GROUP.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.MISSING_SEQUENCE_DICTIONARY.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.MISSING_TAG_NM.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.MISSING_VERSION_NUMBER.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.PAIRED_READ_NOT_MARKED_AS_FIRST_OR_SECOND.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.POORLY_FORMATTED_HEADER_TAG.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.READ_GROUP_NOT_FOUND.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.RECORD_OUT_OF_ORDER.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.TAG_VALUE_TOO_LARGE.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.TRUNCATED_FILE.toString()) &&
						!trimmed.equalsIgnoreCase(SAMValidationError.Type.UNRECOGNIZED_HEADER_TYPE.toString()))
					{
						return("Invalid option value \"" + ignore + "\" for option " + OPTS_IGNORE);
					}
				}
			}
		}
		
		if (command.hasOption(OPTS_MAX_OUTPUT))
		{
			// Delegates to the inherited integer check and returns its message if that check
			// fails.
			if ((error = super.checkIntParameterValidity(command, OPTS_MAX_OUTPUT)) != null) return(error);
		}
		
		if (command.hasOption(OPTS_IGNORE_WARNINGS))
		{
			// Both boolean options use the inherited boolean check, each reached only when its
			// option is present.
			if ((error = super.checkBoolParameterValidity(command, OPTS_IGNORE_WARNINGS)) != null) return(error);
		}
		
		if (command.hasOption(OPTS_IS_BISULFITE_SEQUENCED))
		{
			if ((error = super.checkBoolParameterValidity(command, OPTS_IS_BISULFITE_SEQUENCED)) != null) return(error);
		}

		return("SAM FILE VALIDATION IS NOT YET SUPPORTED - DO NOT USE THIS METHOD!") ;
	}
}
