/*
 * Computes read counts, reference coverage, insertion and deletion counts and a mapping-quality
 * histogram from a coordinate-sorted BAM file, and writes them as tab-separated pairs of header
 * and value lines. executeCommandImplementation first loads reference lengths from the header with
 * getRefLens, then initializeBamCovs pulls the first record, after which getBamStats runs once per
 * record and adds to the instance fields. Coverage per reference is the length of the union of
 * alignment intervals, which depends on each reference's records arriving together and ordered by
 * start. The running count is stored in covLens whenever the reference name changes and once more
 * after the loop.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq.statistic;

import at.ixdavan.genome.biojava.cli.pipeline.AbstractPipelineCommand;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.sf.samtools.CigarElement;
import net.sf.samtools.CigarOperator;
import net.sf.samtools.SAMFileHeader;
import net.sf.samtools.SAMFileReader;
import net.sf.samtools.SAMRecord;
import net.sf.samtools.SAMSequenceDictionary;
import net.sf.samtools.SAMSequenceRecord;
import net.sf.samtools.util.CloseableIterator;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * Writes read, coverage, indel and mapping quality statistics of a sorted bam file.
 *
 */
public class SamStatisticCommand extends AbstractPipelineCommand
{
	/**
	 * The command name
	 */
	public static final String CMD_NAME = "SamStatistic";
	
	/**
	 * The OPTL_BAMFILE name
	 */
	public static String OPTL_BAMFILE = "bamfile";
	
	/**
	 * The OPTS_BAMFILE name
	 */
	public static String OPTS_BAMFILE = "b";
	
	
	/**
	 * The OPTL_OUTPUTFILE name
	 */
	public static String OPTL_OUTPUTFILE = "outputfile";
	
	/**
	 * The OPTS_OUTPUTFILE name
	 */
	public static String OPTS_OUTPUTFILE = "o";
	
	/**
	 * Header length of each reference sequence, keyed by name; these are the denominators for the
	 * per-reference coverage percentages.
	 */
	private HashMap<String,Long> refLens = new HashMap<String, Long>(); 	
	/**
	 * Sum of all header reference lengths, used as the denominator for X coverage and overall
	 * coverage.
	 */
	private long refLen = 0; 
	/**
	 * Summed read length of every record, mapped or not.
	 */
	private long rawReadsLen = 0;
	/**
	 * Reference of the current run of mapped records; it stays null until the first mapped record
	 * is seen.
	 */
	private String refName = null;
	/**
	 * Covered bases per reference, set to 0 for each header sequence and overwritten when that
	 * reference's run ends.
	 */
	HashMap<String,Long> covLens;
	/**
	 * Covered bases summed over all finished references.
	 */
	long covReadsLen;
	/**
	 * Covered bases counted so far on the current reference.
	 */
	long covNLen;
	/**
	 * Rightmost alignment end seen on the current reference; a read starting at or before it adds
	 * only the part beyond it.
	 */
	int alnEnd;
	int nIns;
	int nDels;
	SAMRecord bamRecord = null;
	private int total, mapped;
	/**
	 * Number of mapped records for each mapping quality, indexed by the quality value 0 to 255.
	 */
	private int[] mqHist = new int[256];

	public SamStatisticCommand()
	{
		super(false);


		covLens = new HashMap<String, Long>();
		covNLen = 0;
		covReadsLen = 0;
		alnEnd = 0;
		nDels = 0;
		nIns = 0;


	}
	
	public String getCommandName()
	{
		return SamStatisticCommand.CMD_NAME;
	}
	
	/**
	 * @see at.ixdavan.genome.biojava.cli.pipeline.AbstractPipelineCommand#getCommandSpecificOptionsImplementation()
	 */
	protected Options getCommandSpecificOptionsImplementation()
	{		
		Options options = new Options();
		
		// Both options are marked required, so the Commons CLI parser rejects a command line that
		// lacks either of them.
		Option option = new Option( OPTS_BAMFILE, OPTL_BAMFILE, true, "Path to sorted bam inputfile." );
        option.setRequired( true );
        options.addOption( option );
        
        option = new Option( OPTS_OUTPUTFILE, OPTL_OUTPUTFILE, true, "Path to sam statistic file." );
        option.setRequired( true );
        options.addOption( option );
        
        
		return options;
	}
	
	protected String initializeCommandImplementation(CommandLine command, Options parameters)
	{
		
		return null;
	}
	
	protected String executeCommandImplementation(CommandLine command, Options parameters)
	{	
		// Returns an error message on failure and null on success.
		File bamFile = this.getParameterFile(command, OPTL_BAMFILE);
		
		if (bamFile == null)
			return "Invalid inputfile " + command.getOptionValue(OPTL_BAMFILE) + " specified";
		
		String outputFilepath = "";
		
		// With an outputdirectory option its value and a separator are put in front of the
		// outputfile value; otherwise that value is used as given.
		if (command.hasOption("outputdirectory"))
			outputFilepath = command.getOptionValue("outputdirectory") + File.separator;
		
		outputFilepath += command.getOptionValue(OPTL_OUTPUTFILE);
		
		try
		{
			FileOutputStream statStream = new FileOutputStream(outputFilepath);

			SAMFileReader inputBam = new SAMFileReader(bamFile);
			inputBam.setValidationStringency(SAMFileReader.ValidationStringency.SILENT);
			
			// Fills refLens, refLen and covLens from the header; a non-null result is an error
			// message, and both streams are closed before it is returned.
			String error = getRefLens(inputBam);
			
			if(error!=null){
				inputBam.close();
				statStream.close();
				return error;
			}
	
			// The first record is read here to seed refName, so it is counted separately before
			// the loop handles the rest.
			CloseableIterator<SAMRecord> bamIt = initializeBamCovs(inputBam);
			
			if(bamRecord!=null){
				getBamStats();
			}
			
			while(bamIt.hasNext()){
				
				bamRecord = bamIt.next();
				
				getBamStats();
			
			}
			
			// store the coverage of the last reference sequence
			if(refName!=null){
				covReadsLen+=covNLen;
				covLens.put(refName, new Long(covNLen));
			}
			
			String msg = "total no. of reads" + "\t" + "no. mapped reads"+ "\t" + "% mapped reads"+ "\t" + "no. unmapped reads"+ "\t" +"% unmapped reads"+"\n";
			statStream.write(msg.getBytes());
			
			// For example, total 200 and mapped 150 give 75.0% mapped and 25.0% unmapped; the cast
			// to double comes before the division by total.
			msg = total + "\t" + mapped +  "\t" + (double)((mapped)*100L)/total+ "%" + "\t" + (total-mapped) +  "\t" + (double)((total-mapped)*100L)/total+ "%" + "\n";
			statStream.write(msg.getBytes());
			
			
			msg = "X coverage" + "\t"+ "overall % coverage";
			// References are sorted by name so the header row and the value row list them in the
			// same order.
			List<String> sqNCovKeys = new ArrayList<String>(covLens.keySet());
			Collections.sort(sqNCovKeys);
			for(String sqNCovKey : sqNCovKeys){
				msg += "\t" + sqNCovKey + " % coverage";
			}
			msg += "\n";
			
			statStream.write(msg.getBytes());
			
			
			
			// X coverage is read bases over reference bases, e.g. 5,000,000 read bases on a
			// 1,000,000 base reference gives 5.0; the second value is the percentage of reference
			// bases under at least one alignment.
			msg = (double)rawReadsLen/refLen + "\t" + (double)(covReadsLen*100)/refLen;
			
			for(String sqNCovKey : sqNCovKeys){
				// A reference with no mapped reads keeps the 0 set in getRefLens and prints 0.0.
				msg += "\t" + (double)(covLens.get(sqNCovKey)*100)/refLens.get(sqNCovKey);
			}
			msg += "\n";
			
			statStream.write(msg.getBytes());
			
			msg = "no. inserts"+"\t" + "no. deletions" + "\n";
			statStream.write(msg.getBytes());
			
			msg = nIns + "\t" + nDels +"\n";
			statStream.write(msg.getBytes());

			msg = "mapping quality histogram" + "\n";
			statStream.write(msg.getBytes());
			
			// The histogram is written as two aligned rows: the quality values 0 to 255, then
			// their counts.
			String histValues = Integer.toString(mqHist[0]);
			msg = "0";
			
			for(int i=1;i<mqHist.length;i++){
				msg += "\t" + i;
				histValues += "\t" + mqHist[i];
			}
			msg += "\n";
			histValues += "\n";
			
			statStream.write(msg.getBytes());
			statStream.write(histValues.getBytes());
			
			bamIt.close();
			inputBam.close();
			statStream.close();
			
			return null;
		}
		catch (FileNotFoundException e)
		{
			return e.getLocalizedMessage();
		}
		catch (IOException e)
		{
			return e.getLocalizedMessage();
		}
		
		
	}
	
	
	private String getRefLens(SAMFileReader inputSam)
	{
		SAMFileHeader samHeader = inputSam.getFileHeader();
		if(samHeader!=null){
			
			SAMSequenceDictionary sd = samHeader.getSequenceDictionary();
			List<SAMSequenceRecord> refSequences = sd.getSequences();
			
			if(refSequences!=null){
				for(SAMSequenceRecord refSeq : refSequences){
					// Every header sequence gets a zero coverage entry, so references without
					// mapped reads still appear in the output.
					refLen += refSeq.getSequenceLength();
					refLens.put(refSeq.getSequenceName(), new Long(refSeq.getSequenceLength()));
					covLens.put(refSeq.getSequenceName(), new Long(0));
				}
				
				return null;
				
			}
			else{
				return "No ref sequence entries - coverage calculation not possible.";
			}
			
		}
		else{
			return "Sam header not present - coverage calculation not possible.";
		}

	}
	
	
	/**
	 * Stores the first record in bamRecord and, if it is mapped, its reference as refName; the
	 * same iterator is returned, so the loop resumes at the second record.
	 */
	private CloseableIterator<SAMRecord> initializeBamCovs(SAMFileReader inputBam)
	{
		CloseableIterator<SAMRecord> bamIt = inputBam.iterator();
		
		if(bamIt.hasNext()){
			bamRecord = bamIt.next();
		
			if(!bamRecord.getReadUnmappedFlag()){
				refName = bamRecord.getReferenceName();

			}
		}
		return bamIt;
	}
	
	
	private void getBamStats()
	{
		
		// Every record counts toward total and rawReadsLen; unmapped records stop here.
		total++;
		rawReadsLen += bamRecord.getReadLength();
		
		if(bamRecord.getReadUnmappedFlag()){
			return;
		}
		
		// Needed when the first record was unmapped and initializeBamCovs left refName null.
		if(refName==null){
			refName= bamRecord.getReferenceName();
		}
		
		mapped++;
		
		mqHist[bamRecord.getMappingQuality()]++;
		
		int curAlnStart = bamRecord.getAlignmentStart();
		int curAlnEnd = bamRecord.getAlignmentEnd();
		
		// On a new reference the finished count is stored, and alnEnd is reset to 0 so the first
		// read on the new reference is counted whole.
		if(!refName.equalsIgnoreCase(bamRecord.getReferenceName())){

			alnEnd = 0;
						
			covReadsLen+=covNLen;
			covLens.put(refName, new Long(covNLen));
			
			refName = bamRecord.getReferenceName();
			covNLen = 0;
			
		}
		else
		{
			
			// A read that lies entirely inside covered sequence adds nothing: its end is taken as
			// alnEnd, so the overlap below adds zero, and it is still scanned for indels.
			if(alnEnd>=curAlnEnd)
				curAlnEnd = alnEnd;
		}
		
		
		// Coordinates are inclusive. For example, with alnEnd 150 a read at 100..200 adds 50 and
		// moves alnEnd to 200; a later read at 300..350 lies past 200 and adds 51.
		if(alnEnd>=curAlnStart){
			
			covNLen+=curAlnEnd-alnEnd;
			
		}
		else{
			covNLen +=curAlnEnd-curAlnStart+1;
		}

		alnEnd = curAlnEnd;
		
		// One count per insertion or deletion CIGAR element, not per base, so a 3-base deletion
		// counts once.
		for(CigarElement cigar : bamRecord.getCigar().getCigarElements()){
			
			if(CigarOperator.DELETION.equals(cigar.getOperator())){
				nDels++;
			}
			else if(CigarOperator.INSERTION.equals(cigar.getOperator())){
				nIns++;
			}
		}
		
	}
	
	
	/**
	 * @see at.ixdavan.genome.biojava.cli.AbstractCommand#checkParameters(org.apache.commons.cli.CommandLine)
	 */
	public String checkParameters(CommandLine command)
	{	
		String fileCheck = this.checkFileValidityOfFileParameter(command, OPTL_BAMFILE);
		if (fileCheck != null)
		{
			return fileCheck;
		}
	
		return null;
	}
	
}
