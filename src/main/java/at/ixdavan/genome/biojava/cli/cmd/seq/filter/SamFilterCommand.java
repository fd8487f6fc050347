/*
 * Copies the reads of a SAM/BAM input into a BAM output, dropping any read that an enabled filter
 * rejects. Options are declared in getCommandSpecificOptionsImplementation and validated in
 * checkParameters. executeCommandImplementation then opens the reader and writer, builds a
 * fixed-order list of SamAbstractFilter instances, streams every record through it and closes
 * everything. Each filter can get a log stream and a BAM trace writer from the two private
 * helpers; both are null when the skip-trace switch is set. Methods report failure by returning a
 * message string and success by returning null.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq.filter;

import at.ixdavan.genome.biojava.cli.pipeline.AbstractPipelineCommand;
import at.ixdavan.genome.biojava.exception.BedEntryException;
import at.ixdavan.genome.biojava.exception.GenericEntryReaderException;
import at.ixdavan.genome.biojava.seq.sam.filter.SamAbstractFilter;
import at.ixdavan.genome.biojava.seq.sam.filter.SamDuplicatesFilter;
import at.ixdavan.genome.biojava.seq.sam.filter.SamMQFilter;
import at.ixdavan.genome.biojava.seq.sam.filter.SamMappingFilter;
import at.ixdavan.genome.biojava.seq.sam.filter.SamProperPairedFilter;
import at.ixdavan.genome.biojava.seq.sam.filter.SamRegionFilter;
import at.ixdavan.genome.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sf.samtools.SAMFileReader;
import net.sf.samtools.SAMFileWriter;
import net.sf.samtools.SAMFileWriterFactory;
import net.sf.samtools.SAMRecord;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class SamFilterCommand extends AbstractPipelineCommand {

	/**
	 * Name that getCommandName exposes for this command.
	 */
	public static String CMD_NAME = "SamFilter";

	//command option keys
	//simple reading
	public static final String OPTL_INPUTFILE = "sf-inputfile";
	public static final String OPTS_INPUTFILE = "sfi";

	public static final String OPTL_OUTPUTFILE = "sf-outputfile";
	public static final String OPTS_OUTPUTFILE = "sfo";

	//filters
	public static final String OPTL_FILTER_MAPPED = "sf-unmapped";
	public static final String OPTS_FILTER_MAPPED = "sfu";

	public static final String OPTL_FILTER_MAPPED_FILE = "sf-unmapped-file";
	public static final String OPTS_FILTER_MAPPED_FILE = "sfuf";

	public static final String OPTL_FILTER_DUPLICATES = "sf-duplicates";
	public static final String OPTS_FILTER_DUPLICATES = "sfd";

	public static final String OPTL_FILTER_DUPLICATES_FILE = "sf-duplicates-file";
	public static final String OPTS_FILTER_DUPLICATES_FILE = "sfdf";

	public static final String OPTL_FILTER_MQ_MIN = "sf-minmq";
	public static final String OPTS_FILTER_MQ_MIN = "sfm";

	public static final String OPTL_FILTER_MQ_MIN_FILE = "sf-minmq-file";
	public static final String OPTS_FILTER_MQ_MIN_FILE = "sfminmqf";

	public static final String OPTL_FILTER_MQ_MAX = "sf-maxmq";
	/**
	 * Commons CLI short keys are case sensitive, so sfm (minimum) and sfM (maximum) are separate
	 * flags.
	 */
	public static final String OPTS_FILTER_MQ_MAX = "sfM";

	public static final String OPTL_FILTER_MQ_MAX_FILE = "sf-maxmq-file";
	public static final String OPTS_FILTER_MQ_MAX_FILE = "sfmaxmqf";

	public static final String OPTL_FILTER_REGION = "sf-region";
	public static final String OPTS_FILTER_REGION = "sfr";

	public static final String OPTL_FILTER_REGION_BED = "sf-region-bed";
	public static final String OPTS_FILTER_REGION_BED = "sfrb";

	public static final String OPTL_FILTER_REGION_FILE = "sf-region-file";
	public static final String OPTS_FILTER_REGION_FILE = "sfrf";
	
	public static final String OPTL_FILTER_REGION_CP = "sf-region-cp";
	public static final String OPTS_FILTER_REGION_CP = "sfrcp";
	
	public static final String OPTL_FILTER_REGION_CS = "sf-region-cs";
	public static final String OPTS_FILTER_REGION_CS = "sfrcs";

	public static final String OPTL_FILTER_PROPER_PAIRED = "sf-proper-paired";
	public static final String OPTS_FILTER_PROPER_PAIRED = "sfpp";

	public static final String OPTL_FILTER_PROPER_PAIRED_FILE = "sf-proper-paired-file";
	public static final String OPTS_FILTER_PROPER_PAIRED_FILE = "sfppf";

	/**
	 * Checked in two places: executeCommandImplementation turns it into the trace flag that
	 * suppresses log streams, and getTraceFile returns no writer when it is present.
	 */
	public static final String OPTL_SKIP_TRACE = "sf-skip-trace";
	public static final String OPTS_SKIP_TRACE = "sfskip";

	/**
	 * Java Bean constructor
	 *
	 * Just use the Base Commands constructor
	 */
	public SamFilterCommand() {

		super( false );

	}

	public String getCommandName() {

		return SamFilterCommand.CMD_NAME;

	}

	/**
	 * Only the input and output paths are required; the region options that never call setRequired
	 * are optional too, because Option starts as not required. Switches are built with hasArg
	 * false, while the file, bed and MQ options take one value each.
	 */
	protected Options getCommandSpecificOptionsImplementation() {

		Options filterOptions = new Options();

		Option option = new Option( SamFilterCommand.OPTS_INPUTFILE,
									SamFilterCommand.OPTL_INPUTFILE, true,
									"Path to the sam inputfile." );
		option.setRequired( true );
		filterOptions.addOption( option );

		option = new Option( SamFilterCommand.OPTS_OUTPUTFILE,
							 SamFilterCommand.OPTL_OUTPUTFILE, true, "Path to the filtered sam outputfile." );
		option.setRequired( true );
		filterOptions.addOption( option );

		//filters
		option = new Option( SamFilterCommand.OPTS_FILTER_MAPPED,
							 SamFilterCommand.OPTL_FILTER_MAPPED, false, "Filter unmapped reads." );
		option.setRequired( false );
		filterOptions.addOption( option );

		option = new Option( SamFilterCommand.OPTS_FILTER_MAPPED_FILE,
							 SamFilterCommand.OPTL_FILTER_MAPPED_FILE, true, "Files for unmapped reads." );
		option.setRequired( false );
		filterOptions.addOption( option );

		option = new Option( SamFilterCommand.OPTS_FILTER_DUPLICATES,
							 SamFilterCommand.OPTL_FILTER_DUPLICATES, false, "Filter duplicate reads." );
		option.setRequired( false );
		filterOptions.addOption( option );

		option = new Option( SamFilterCommand.OPTS_FILTER_DUPLICATES_FILE,
							 SamFilterCommand.OPTL_FILTER_DUPLICATES_FILE, true, "Files for duplicate reads." );
		option.setRequired( false );
		filterOptions.addOption( option );

		option = new Option( SamFilterCommand.OPTS_FILTER_MQ_MIN,
							 SamFilterCommand.OPTL_FILTER_MQ_MIN, true, "Minimum mapping quality of a read." );
		option.setRequired( false );
		filterOptions.addOption( option );

		option = new Option( SamFilterCommand.OPTS_FILTER_MQ_MIN_FILE,
							 SamFilterCommand.OPTL_FILTER_MQ_MIN_FILE, true, "Files for outsorted sequences with less than m mapping quality." );
		option.setRequired( false );
		filterOptions.addOption( option );

		option = new Option( SamFilterCommand.OPTS_FILTER_MQ_MAX,
							 SamFilterCommand.OPTL_FILTER_MQ_MAX, true, "Maximum mapping quality of a read." );
		option.setRequired( false );
		filterOptions.addOption( option );

		option = new Option( SamFilterCommand.OPTS_FILTER_MQ_MAX_FILE,
							 SamFilterCommand.OPTL_FILTER_MQ_MAX_FILE, true, "Files for outsorted sequences with more than M mapping quality." );
		option.setRequired( false );
		filterOptions.addOption( option );

		// Region filtering is a bare switch; its bed path comes from sf-region-bed, whose presence
		// checkParameters enforces when this switch is set.
		option = new Option( SamFilterCommand.OPTS_FILTER_REGION,
							 SamFilterCommand.OPTL_FILTER_REGION, false, "Region filter switch. If given bed region filtering is applied." );
		filterOptions.addOption( option );

		option = new Option( SamFilterCommand.OPTS_FILTER_REGION_BED,
							 SamFilterCommand.OPTL_FILTER_REGION_BED, true, "Bed file determining region for region filter." );
		filterOptions.addOption( option );

		option = new Option( SamFilterCommand.OPTS_FILTER_REGION_FILE,
							 SamFilterCommand.OPTL_FILTER_REGION_FILE, true, "Files for sequences which are not in the specified regions." );
		filterOptions.addOption( option );
		
		option = new Option( SamFilterCommand.OPTS_FILTER_REGION_CP,
				 SamFilterCommand.OPTL_FILTER_REGION_CP, false, "If given one pair/mate is enough to allow both pairs to pass filter." );
		filterOptions.addOption( option );
		
		option = new Option( SamFilterCommand.OPTS_FILTER_REGION_CS,
				 SamFilterCommand.OPTL_FILTER_REGION_CS, false, "If given strand must match to pass filter." );
		filterOptions.addOption( option );

		option = new Option( SamFilterCommand.OPTS_FILTER_PROPER_PAIRED,
							 SamFilterCommand.OPTL_FILTER_PROPER_PAIRED, false, "If given, paired reads which are not properly paired will be filtered." );
		filterOptions.addOption( option );

		option = new Option( SamFilterCommand.OPTS_FILTER_PROPER_PAIRED_FILE,
							 SamFilterCommand.OPTL_FILTER_PROPER_PAIRED_FILE, true, "Files for reads which are not properly paired." );
		filterOptions.addOption( option );

		option = new Option( SamFilterCommand.OPTS_SKIP_TRACE,
							 SamFilterCommand.OPTL_SKIP_TRACE, false,
							 "Skip writing intermediate failed sequence outputs." );
		option.setRequired( false );
		filterOptions.addOption( option );

		return filterOptions;

	}

	/**
	 * Nothing is prepared ahead of execution; null signals no error.
	 */
	protected String initializeCommandImplementation( CommandLine command, Options parameters ) {

		return null;

	}

	/**
	 * Returns null on success or an error message otherwise; the reader and main writer are opened
	 * before any filter is built.
	 */
	protected String executeCommandImplementation( CommandLine command, Options parameters ) {

		File sequenceFile = this.getParameterFile( command,
												   SamFilterCommand.OPTL_INPUTFILE );

		// outputdirectory is not among the options declared here; when present, its value prefixes
		// the output name and every derived trace name, e.g. res and out.bam give res/out.bam
		// where the separator is /.
		String outputDir = "";
		if ( command.hasOption( "outputdirectory" ) )
			outputDir = command.getOptionValue( "outputdirectory" ) + File.separator;

		File outputFile = new File( outputDir + command.getOptionValue( SamFilterCommand.OPTL_OUTPUTFILE ) );

		// Rejects an output path that names an existing directory.
		if ( outputFile == null || outputFile.isDirectory() )
			return "Invalid outputfile " + outputDir + command.getOptionValue( SamFilterCommand.OPTL_OUTPUTFILE ) +
					" specified";

		// This flag governs only the log streams; the trace BAM writers test the same switch
		// directly in getTraceFile.
		boolean trace = true;
		if ( command.hasOption( SamFilterCommand.OPTL_SKIP_TRACE ) )
			trace = false;

		// SILENT stringency lets records that fail SAM validation through instead of stopping the
		// read on them.
		SAMFileReader inputSam = new SAMFileReader( sequenceFile );
		inputSam.setValidationStringency( SAMFileReader.ValidationStringency.SILENT );

		// The output is always BAM and reuses the input header; presorted false leaves ordering to
		// the writer according to that header's sort order.
		SAMFileWriter outputSamWriter = new SAMFileWriterFactory()
			.makeBAMWriter( inputSam.getFileHeader(), false, outputFile );

		// Filters run in the order they are added below (unmapped, duplicates, maximum MQ, minimum
		// MQ, proper pairing, region), whatever the order of options on the command line.
		List< SamAbstractFilter > filters = new ArrayList< SamAbstractFilter >();

		//set up processing chain
		try {

			if ( command.hasOption( SamFilterCommand.OPTL_FILTER_MAPPED ) ) {

				FileOutputStream logStream = this.getTraceLogStream( outputDir +
																	 command.getOptionValue(
																		 SamFilterCommand.OPTL_OUTPUTFILE ),
																	 "_mapped.log", trace );

				// The trace name comes from sf-unmapped-file when given, otherwise from the output
				// name with the _unmapped.bam replacement.
				SAMFileWriter traceFile = this.getTraceFile( inputSam, command,
															 SamFilterCommand.OPTL_FILTER_MAPPED_FILE,
															 "_unmapped.bam", outputDir );

				// The trace writer and log stream passed here are both null when tracing is
				// skipped.
				filters.add( new SamMappingFilter( traceFile, logStream ) );

			}

			if ( command.hasOption( SamFilterCommand.OPTL_FILTER_DUPLICATES ) ) {

				FileOutputStream logStream = this.getTraceLogStream( outputDir +
																	 command.getOptionValue(
																		 SamFilterCommand.OPTL_OUTPUTFILE ),
																	 ".log", trace );

				SAMFileWriter traceFile = this.getTraceFile( inputSam, command,
															 SamFilterCommand.OPTL_FILTER_DUPLICATES_FILE,
															 "_duplicates.bam", outputDir );

				filters.add( new SamDuplicatesFilter( traceFile, logStream ) );

			}

			if ( command.hasOption( SamFilterCommand.OPTL_FILTER_MQ_MAX ) ) {

				FileOutputStream logStream = this.getTraceLogStream( outputDir +
																	 command.getOptionValue(
																		 SamFilterCommand.OPTL_OUTPUTFILE ),
																	 "_max_mq.log", trace );

				SAMFileWriter traceFile = this.getTraceFile( inputSam, command,
															 SamFilterCommand.OPTL_FILTER_MQ_MAX_FILE,
															 "_failed_max_mq.bam", outputDir );

				// getParameterInt reads the threshold from the same option that enables the
				// filter, so one argument carries both, e.g. --sf-maxmq 60.
				filters.add( new SamMQFilter( this.getParameterInt( command,
																	SamFilterCommand.OPTL_FILTER_MQ_MAX ),
											  SamMQFilter.MQ_IS.MAXIMUM, traceFile, logStream ) );

			}

			if ( command.hasOption( SamFilterCommand.OPTL_FILTER_MQ_MIN ) ) {

				FileOutputStream logStream = this.getTraceLogStream( outputDir +
																	 command.getOptionValue(
																		 SamFilterCommand.OPTL_OUTPUTFILE ),
																	 "_min_mq.log", trace );

				SAMFileWriter traceFile = this.getTraceFile( inputSam, command,
															 SamFilterCommand.OPTL_FILTER_MQ_MIN_FILE,
															 "_failed_min_mq.bam", outputDir );

				// The same SamMQFilter class handles both bounds; MQ_IS selects which one applies.
				filters.add( new SamMQFilter( this.getParameterInt( command,
																	SamFilterCommand.OPTL_FILTER_MQ_MIN ),
											  SamMQFilter.MQ_IS.MINIMUM, traceFile, logStream ) );

			}

			if ( command.hasOption( SamFilterCommand.OPTL_FILTER_PROPER_PAIRED ) ) {

				FileOutputStream logStream = this.getTraceLogStream( outputDir +
																	 command.getOptionValue(
																		 SamFilterCommand.OPTL_OUTPUTFILE ),
																	 "_proper_paired.log", trace );

				SAMFileWriter traceFile = this.getTraceFile( inputSam, command,
															 SamFilterCommand.OPTL_FILTER_PROPER_PAIRED_FILE,
															 "_not_proper_paired.bam", outputDir );

				filters.add( new SamProperPairedFilter( traceFile, logStream ) );

			}

			if ( command.hasOption( SamFilterCommand.OPTL_FILTER_REGION ) ) {

				FileOutputStream logStream = this.getTraceLogStream( outputDir +
																	 command.getOptionValue(
																		 SamFilterCommand.OPTL_OUTPUTFILE ),
																	 "_region.log", trace );

				SAMFileWriter traceFile = this.getTraceFile( inputSam, command,
															 SamFilterCommand.OPTL_FILTER_REGION_FILE,
															 "_notinregion.bam", outputDir );
				
				// An empty option name is never set, so this second writer's name always comes
				// from _regionaltered.bam; it is null when tracing is skipped.
				SAMFileWriter alteredSAMWriter = this.getTraceFile( inputSam, command, "", "_regionaltered.bam", outputDir );

				File bedFile = this.getParameterFile( command,
													  SamFilterCommand.OPTL_FILTER_REGION_BED );

				// With sf-region-cp the input file is passed as an extra constructor argument; the
				// sf-region-cs switch is forwarded as a boolean in both branches.
				if (command.hasOption(SamFilterCommand.OPTL_FILTER_REGION_CP))
					filters.add( new SamRegionFilter( bedFile, command.hasOption(SamFilterCommand.OPTL_FILTER_REGION_CS) , traceFile, alteredSAMWriter, logStream, sequenceFile ) );
				else
					filters.add( new SamRegionFilter( bedFile, command.hasOption(SamFilterCommand.OPTL_FILTER_REGION_CS) , traceFile, alteredSAMWriter, logStream ) );
			}

		} catch ( FileNotFoundException e ) {

			// A failure while opening log files or building a filter ends the command before any
			// record is read and returns the exception message.
			return e.getMessage();

		} catch ( GenericEntryReaderException e ) {

			return e.getMessage();

		} catch ( BedEntryException e ) {

			return e.getMessage();

		}

		//filter and process sam inputfile
		for ( SAMRecord samRecord : inputSam ) {

			// A record is written only if no filter's filterOut returns true; the inner loop stops
			// at the first rejecting filter, so later filters never see that record. With an empty
			// filter list every record is copied.
			boolean passed = true;

			for ( SamAbstractFilter samFilter : filters ) {

				if ( samFilter.filterOut( samRecord ) ) {

					passed = false;
					break;

				}

			}

			if ( passed )
				outputSamWriter.addAlignment( samRecord );

		}

		// The main reader and writer are closed before the filters, so the BAM output is finished
		// even if a filter close then fails.
		inputSam.close();
		outputSamWriter.close();

		String closeError = null;
		for ( SamAbstractFilter samFilter : filters ) {

			try {

				samFilter.close();

			} catch ( IOException e ) {

				// The first close that fails gives the error; the filters after it in the list
				// are still closed.
				if ( closeError == null )
					closeError = e.getMessage();

			}

		}

		// null when every filter closed without an IOException.
		return closeError;

	}

	/**
	 * Method to open a file output stream with given filename and file suffix.
	 *
	 * If the trace option is set the file stream is opened and retuned. Otherwise null is returned.
	 *
	 * @param outputFilename Name of the target outputfile. Usually the sam outputfile.
	 * @param suffix File suffix for the trace file.
	 * @param trace Determines whether a trace shall be written.
	 *
	 * @return A FileOutputStream to the log file if trace is written. Otherwise null.
	 *
	 * @throws FileNotFoundException
	 */
	private FileOutputStream getTraceLogStream( String outputFilename, String suffix, boolean trace ) throws FileNotFoundException {

		// When trace is false no file is created and the caller hands the filter a null stream; a
		// FileNotFoundException propagates to executeCommandImplementation, which returns its
		// message.
		if ( trace )
			return new FileOutputStream( FileUtils.replaceFileExtension( outputFilename, suffix ) );

		return null;

	}

	/**
	 * Method to open a SAMFileWriter.
	 *
	 * The writer can be opened either with the name of a command line option or with the name of a file replacement suffix. Use an option that is not set (e.g. an empty name) to use the file suffix. In case of specific options the given file will be used as sam trace file.
	 * It is also possible that no trace file at all is written. This will be the case if the trace option "sf-skip-trace" is set.
	 *
	 * @param inputSam The original processed SAMFileReader.
	 * @param command Command line instance handling command line parameters.
	 * @param filterFileOption The filter option determining whether a custom trace file was specified.
	 * @param filterFilename The default filename replacement for the outputfile to create a custom trace filename.
	 * @param outputDir Path to the output directory.
	 *
	 * @return A SAMFileWriter for the created/specified trace file. If trace is skipped with the trace command the method returns null.
	 */
	private SAMFileWriter getTraceFile( SAMFileReader inputSam, CommandLine command, String filterFileOption, String filterFilename, String outputDir ) {

		// Tests the skip switch itself instead of taking the trace flag; it agrees with
		// getTraceLogStream because both derive from the same option.
		if ( command.hasOption( SamFilterCommand.OPTL_SKIP_TRACE ) )
			return null;

		File traceFile = null;
		
		// An explicit per-filter path is used as given under outputDir; otherwise the main output
		// name has its extension replaced by the suffix, also under outputDir.
		if ( command.hasOption( filterFileOption ) )
			traceFile = new File( outputDir +
								  command.getOptionValue( filterFileOption ) );
		else
			traceFile = new File( outputDir +
								  FileUtils.replaceFileExtension( command.getOptionValue(
									  SamFilterCommand.OPTL_OUTPUTFILE ), filterFilename ) );

		// Trace files are BAM with the input header, like the main output.
		return new SAMFileWriterFactory().makeBAMWriter( inputSam.getFileHeader(), false, traceFile );

	}

	/**
	 * Checks run in order and the first message is returned: input file validity, then the bed
	 * option and its file when region filtering is on. A region run returns at that point, so
	 * region alone counts as a filter. Otherwise at least one of the other five filter switches
	 * must be present.
	 */
	public String checkParameters( CommandLine command ) {

		String fileCheck = this.checkFileValidityOfFileParameter( command,
																 SamFilterCommand.OPTL_INPUTFILE );
		if ( fileCheck != null )
			return fileCheck;

		if ( command.hasOption( SamFilterCommand.OPTL_FILTER_REGION ) ) {

			if ( ! command.hasOption( SamFilterCommand.OPTL_FILTER_REGION_BED ) )
				return "Required bed file not given.";

			return this.checkFileValidityOfFileParameter( command,
														  SamFilterCommand.OPTL_FILTER_REGION_BED );

		}

		if ( ! ( command.hasOption( SamFilterCommand.OPTL_FILTER_MAPPED ) ||
				 command.hasOption( SamFilterCommand.OPTL_FILTER_DUPLICATES ) ||
				 command.hasOption( SamFilterCommand.OPTL_FILTER_MQ_MIN ) ||
				 command.hasOption( SamFilterCommand.OPTL_FILTER_MQ_MAX ) ||
				 command.hasOption( SamFilterCommand.OPTL_FILTER_PROPER_PAIRED ) ) )
			return "No filtering option has been set.";

		return null;

	}

}
