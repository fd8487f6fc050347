/*
 * Trims fastq reads locally and writes the result to a gzipped fastq file.
 * executeCommandImplementation detects the input's fastq format and wraps the output in a
 * ManipulatingBioSequenceOutputStream. It adds a FastqTrimmer when a sequence character or quality
 * value is given, then a FastqLengthTrimmer when a length is given, each with its own trace fastq
 * and log stream. Every input entry is parsed and written through that stream. getTraceFile and
 * getTraceLogFile build trace names from the trace prefix, or from the output filename when no
 * prefix is given, and return null when trace writing is skipped.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq.trimmer;

import at.ixdavan.genome.biojava.cli.pipeline.AbstractPipelineCommand;
import at.ixdavan.genome.biojava.io.GenericEntry;
import at.ixdavan.genome.biojava.seq.fastq.FastqParserFactory;
import at.ixdavan.genome.biojava.seq.fastq.FastqSequence;
import at.ixdavan.genome.biojava.seq.fastq.GenericFastqParser;
import at.ixdavan.genome.biojava.seq.fastq.manipulator.FastqLengthTrimmer;
import at.ixdavan.genome.biojava.seq.fastq.manipulator.FastqTrimmer;
import at.ixdavan.genome.biojava.seq.fastq.reader.FastqReader;
import at.ixdavan.genome.biojava.seq.fastq.writer.FastqSequenceOutputStream;
import at.ixdavan.genome.biojava.seq.io.manipulator.ManipulatingBioSequenceOutputStream;
import at.ixdavan.genome.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * Trims fastq sequences by character, quality and length and writes them gzipped.
 *
 */
public class ApplyFastqTrimmerCommand extends AbstractPipelineCommand
{
	
	/**
	 * Appended to the output and trace fastq names when missing, since those streams are always
	 * gzip-compressed.
	 */
	private static final String GZIP_SUFFIX = ".gz";
	
	/**
	 * The command name
	 */
	public static final String CMD_NAME = "FastqTrimmer";
	
	/**
	 * The OPTL_INPUTFILE
	 */
	public static final String OPTL_INPUTFILE = "ft-inputfile";
	
	/**
	 * The OPTS_INPUTFILE
	 */
	public static final String OPTS_INPUTFILE = "fti";
	
	/**
	 * The OPTL_OUTPUTFILE
	 */
	public static final String OPTL_OUTPUTFILE = "ft-outputfile";
	
	/**
	 * The OPTS_OUTPUTFILE
	 */
	public static final String OPTS_OUTPUTFILE = "fto";
	
	/**
	 * The OPTL_TRACEFILEPREFIX
	 */
	public static final String OPTL_TRACEFILEPREFIX = "ft-tracefileprefix";
	
	/**
	 * The OPTS_TRACEFILEPREFIX
	 */
	public static final String OPTS_TRACEFILEPREFIX = "fttp";
	
	/**
	 * The OPTL_QUAL
	 */
	public static final String OPTL_QUAL = "ft-qual";
	
	/**
	 * The OPTS_QUAL
	 */
	public static final String OPTS_QUAL = "ftq";
	
	/**
	 * The OPTL_SEQ
	 */
	public static final String OPTL_SEQ = "ft-seq";
	
	/**
	 * The OPTS_SEQ
	 */
	public static final String OPTS_SEQ = "ftS";
	
	/**
	 * The OPTL_LEN
	 */
	public static final String OPTL_LEN = "ft-len";
	
	/**
	 * The OPTS_LEN
	 */
	public static final String OPTS_LEN = "ftl";
	
	/**
	 * The OPTL_SKIP_TRACE
	 */
	public static final String OPTL_SKIP_TRACE = "ft-skip-trace";
	
	/**
	 * The OPTS_SKIP_TRACE
	 */
	public static final String OPTS_SKIP_TRACE = "ftskip";
	
	

	
	
	public ApplyFastqTrimmerCommand()
	{
		super(false);
	}
	
	public String getCommandName()
	{
		return ApplyFastqTrimmerCommand.CMD_NAME;
	}
	
	/**
	 * @see at.ixdavan.genome.biojava.cli.pipeline.AbstractPipelineCommand#getCommandSpecificOptionsImplementation()
	 */
	protected Options getCommandSpecificOptionsImplementation()
	{		
		Options opts = new Options();
		Option opt = new Option( OPTS_INPUTFILE, OPTL_INPUTFILE, true, "Path to fastq inputfile." );
        opt.setRequired( true );
        opts.addOption( opt );
        opt = new Option( OPTS_OUTPUTFILE, OPTL_OUTPUTFILE, true, "Path to trimmed fastq outputfile." );
        opt.setRequired( true );
        opts.addOption( opt );
        opt = new Option( OPTS_TRACEFILEPREFIX, OPTL_TRACEFILEPREFIX, true, "File prefix for original sequence of trimmed sequences." );
        opts.addOption( opt );
        opt = new Option( OPTS_QUAL, OPTL_QUAL, true, "Numeric quality value to be trimmed in quality string." );
        opts.addOption( opt );
        opt = new Option( OPTS_SEQ, OPTL_SEQ, true, "Comma separated list of characters to be trimmed in sequence string." );
        opts.addOption( opt );
        opt = new Option( OPTS_LEN, OPTL_LEN, true, "Read length to be trimmed to." );
        opts.addOption( opt );
        opt = new Option( OPTS_SKIP_TRACE, OPTL_SKIP_TRACE, false, "Skip writing intermediate failed sequence outputs." );
        opts.addOption( opt );
	    return opts;
	}

	
	protected String initializeCommandImplementation(CommandLine command, Options parameters)
	{
		return null;
	}
	
	protected String executeCommandImplementation(CommandLine command, Options parameters)
	{	
		File inputFile = getParameterFile(command,OPTL_INPUTFILE);
		String outputFilename = command.getOptionValue(OPTL_OUTPUTFILE);
		
		// For example, trimmed.fq becomes trimmed.fq.gz; the extended name is also the base for
		// trace names when no prefix is given.
		if(!outputFilename.endsWith(GZIP_SUFFIX)){
			outputFilename += GZIP_SUFFIX;
		}
		
		File outputFile = new File(outputFilename);
		
		// Rejects an output path that names an existing directory.
		if (outputFile == null || outputFile.isDirectory())
			return "Invalid outputfile " + outputFilename + " specified";

		try
		{	
			
			// The format is detected once from the input file, and this parser then parses every
			// entry.
			GenericFastqParser fastqParser = FastqParserFactory.determineFastqFormat(inputFile);
			
			GenericEntry currentSequence = null;
			
			String outputdir = "";
	      	// The output directory is put in front of the output and trace paths, but not the
	      	// input path.
	      	if(this.getOutputDirectory()!=null){
	      		outputdir = this.getOutputDirectory()+File.separator;
	      	}
			
			// Each write goes through the manipulators, then fastq formatting and gzip
			// compression, into the file.
			ManipulatingBioSequenceOutputStream<FastqSequence> outputStream = new ManipulatingBioSequenceOutputStream<FastqSequence>( new FastqSequenceOutputStream(new GZIPOutputStream(new FileOutputStream(outputdir+outputFile))));
			FastqSequenceOutputStream trimmerOS = null;
			FileOutputStream logOS = null;
			
	    	// These defaults are passed to FastqTrimmer when only one of the sequence and quality
	    	// options is given.
	    	char seqTrim = ' ';
	    	int qualTrim = 0;
	    	boolean doChrTrim = false;
	    	
	        if (command.hasOption(OPTL_SEQ)){
	        	
	        	// Only the first character of the option value is used.
	        	seqTrim = command.getOptionValue(OPTL_SEQ).charAt(0);
	        	doChrTrim = true;
	        	
	        }
	        
	        if(command.hasOption(OPTL_QUAL)){
	        	qualTrim = this.getParameterInt(command, OPTL_QUAL);
	        	doChrTrim = true;
	        }


	         // A single FastqTrimmer handles both character and quality trimming; its trace files
	         // use the _nt_trimmed suffixes.
	         if(doChrTrim){
	        	
	        	trimmerOS = getTraceFile(command, outputFilename, "_nt_trimmed.fq.gz", outputdir, OPTL_TRACEFILEPREFIX);
	        	logOS = getTraceLogFile(command, outputFilename, "_nt_trimmed.log", outputdir, OPTL_TRACEFILEPREFIX);
	        	
	        	outputStream.addOutputManipulator(new FastqTrimmer(seqTrim, qualTrim, trimmerOS, logOS));
	        	
	         }
	         
	         // trimmerOS and logOS are reassigned here; the earlier streams stay with the
	         // FastqTrimmer already added.
	         if(command.hasOption(OPTL_LEN)){
	        	 
	        	 trimmerOS = getTraceFile(command, outputFilename, "_len_trimmed.fq.gz", outputdir, OPTL_TRACEFILEPREFIX);
	        	logOS = getTraceLogFile(command, outputFilename, "_len_trimmed.log", outputdir, OPTL_TRACEFILEPREFIX);
	        	
	        	outputStream.addOutputManipulator(new FastqLengthTrimmer(this.getParameterInt(command, OPTL_LEN),trimmerOS, logOS));
	         }	
			
			FastqReader sequenceFileReader = new FastqReader(inputFile);
			printMessage("\tProgress:");
			long seq_counter = 0;
			FastqSequence parsedSequence;
			
			while ((currentSequence = sequenceFileReader.next()) != null)
			{	
				parsedSequence = fastqParser.parseEntry(currentSequence.getContent(), true);
		
					outputStream.write(parsedSequence);
				
			     	
					// The dot is printed before the increment, so dots appear at counts 0, 10000,
					// 20000 and so on, unless quiet mode is set.
					if (seq_counter++ % 10000 == 0 && !isQuiet())
			        	System.out.print(".");	

			}
			printMessage("\tdone\n");
			
			sequenceFileReader.close();
			// Closing the output stream also closes the trimmers, which close their trace streams
			// and write their logs. Any exception is reduced to its message, and open streams are
			// left as they are.
			outputStream.close();
			
			return null;	
			
		}

		catch (Exception e)
		{
			return e.getMessage();
		}
	}
	
	
	
	/**
	 * @see at.ixdavan.genome.biojava.cli.AbstractCommand#checkParameters(org.apache.commons.cli.CommandLine)
	 */
	public String checkParameters(CommandLine command)
	{
		
		String check = this.checkFileValidityOfFileParameter(command, OPTL_INPUTFILE);
		
		if(check!=null){
			return check;
		}
		
		// At least one of sequence, quality or length trimming must be requested.
		if(!command.hasOption(OPTL_SEQ) && !command.hasOption(OPTL_QUAL) && !command.hasOption(OPTL_LEN)){
			return "No trimming option has been set.";
		}
		
		
		
		if(command.hasOption(OPTL_QUAL)){
			check = this.checkIntParameterValidity(command, OPTL_QUAL);
			if(check!=null){
				return check;
			}
		}
		
		if(command.hasOption(OPTL_LEN)){
			check = this.checkIntParameterValidity(command, OPTL_LEN);
			if(check!=null){
				return check;
			}
		}
		
		return null;
	}
	

	
	
	/**
	 * Returns null when ft-skip-trace is set. Otherwise it opens a new gzipped fastq stream,
	 * overwriting any existing file. The name is the output directory plus the prefix, or the
	 * output filename, passed through replaceFileExtension with the suffix, with .gz added if
	 * missing.
	 */
	private FastqSequenceOutputStream getTraceFile(CommandLine command, String outputFilename, String suffix, String outputdir, String traceOption) throws Exception 
	{
		
		FastqSequenceOutputStream trimmerOS = null;
		
		 if(!command.hasOption(OPTL_SKIP_TRACE)){
	  		
	  		String filterOSName = null;
	  		
	  		if(command.hasOption(traceOption)){
	  			
	  			filterOSName = outputdir+FileUtils.replaceFileExtension(command.getOptionValue(traceOption), suffix);
	  		}
	  		else{
	  		
	  			
	  			filterOSName = outputdir+FileUtils.replaceFileExtension(outputFilename, suffix);
	  		
	  		}
	  		
	  		if(!filterOSName.endsWith(GZIP_SUFFIX)){
	  			filterOSName += GZIP_SUFFIX;
			}
	  		
	  		trimmerOS = new FastqSequenceOutputStream(new GZIPOutputStream(new FileOutputStream(new File(filterOSName), false)));
	  	}
		 return trimmerOS;
	 }
	 
	 
	 /**
	  * Builds the name as getTraceFile does but adds no .gz. It then removes every .fq in the
	  * name, so x.fq_nt_trimmed.log becomes x_nt_trimmed.log, and opens an uncompressed stream
	  * that overwrites any existing file.
	  */
	 private FileOutputStream getTraceLogFile(CommandLine command, String outputFilename, String suffix, String outputdir, String traceOption) throws FileNotFoundException
	 {
		 FileOutputStream filterOS = null;

		 if(!command.hasOption(OPTL_SKIP_TRACE)){
	  		
	  		String filterOSName = null;
	  		
	  		if(command.hasOption(traceOption)){
	  			
	  			filterOSName = outputdir+FileUtils.replaceFileExtension(command.getOptionValue(traceOption), suffix);
	  		}
	  		else{
	  		
	  			
	  			filterOSName = outputdir+FileUtils.replaceFileExtension(outputFilename, suffix);
	  		
	  		}
	  		filterOS = new FileOutputStream(new File(filterOSName.replace(".fq", "")), false);	
	  	}
        return filterOS;
	 }

}
