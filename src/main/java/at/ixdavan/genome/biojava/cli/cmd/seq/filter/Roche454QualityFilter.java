/*
 * Keeps FASTA sequences whose mean quality score reaches a minimum. Each constructor passes the
 * trace output and flag to the base filter, then reads a FASTA-style quality file whose entries
 * hold space-separated numbers, storing each accession's mean in a map. accept only looks up that
 * map, so filtering relies on the constructor having filled it. Sequences under the minimum go to
 * traceFilteredSequence, while accessions missing from the file only raise a warning.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq.filter;

import at.ixdavan.genome.biojava.exception.GenericEntryReaderException;
import at.ixdavan.genome.biojava.io.GenericEntry;
import at.ixdavan.genome.biojava.io.GenericEntryReader;
import at.ixdavan.genome.biojava.seq.fasta.FastaParserChooser;
import at.ixdavan.genome.biojava.seq.fasta.FastaSequence;
import at.ixdavan.genome.biojava.seq.fasta.GenericFastaParser;
import at.ixdavan.genome.biojava.seq.fasta.writer.FastaSequenceOutputStream;
import at.ixdavan.genome.biojava.seq.io.filter.BioSequenceAbstractFilter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Filter sequences according to quality requirements 
 * QV40 = 99.99%; QV30 = 99.9%; QV20 = 99%
 * 
 *
 */
public class Roche454QualityFilter extends BioSequenceAbstractFilter<FastaSequence> 
{

	/**
	 * Accession to mean quality; a repeated accession in the quality file keeps the mean of its
	 * last entry.
	 */
	private HashMap<String,Double> quality_hashmap_ = new HashMap<String,Double>();
	/**
	 * Inclusive lower bound used in accept: with min 20, a mean of exactly 20.0 passes.
	 */
	private double min_ = 0;
	private boolean quiet_ = true;
	/**
	 * 
	 * @param min minimum quality values has to have
	 * @param quality_file file containing quality information for accession strings 
	 * @param filter_output_file		the file to write output to
	 * @param trace_filering 		if true writes every filtered not accepted sequence to outputfile
	 * @param quiet 		if true no progress is printed while reading the quality file
	 *  
	 * @throws FileNotFoundException
	 * @throws Exception
	 */
	public Roche454QualityFilter(double min, File quality_file, File filter_output_file, boolean trace_filering, boolean quiet) throws FileNotFoundException, Exception {
		
		super(new FastaSequenceOutputStream(new FileOutputStream(filter_output_file)), trace_filering);
		
		this.min_ = min;
		this.quiet_  = quiet;
		// Runs last, so min_ and quiet_ are already set when the file is read; quiet_ controls the
		// progress dots.
		this.init_quality_information(quality_file);
	}
	
public Roche454QualityFilter(double min, File quality_file, OutputStream filter_output_stream, boolean trace_filering, boolean quiet) throws FileNotFoundException, Exception {
		
		super(new FastaSequenceOutputStream(filter_output_stream), trace_filering);
		
		this.min_ = min;
		this.quiet_  = quiet;
		this.init_quality_information(quality_file);
	}

	@Override
	public boolean accept(FastaSequence sequence) {
		
		// A null sequence or accession is reported on stdout and falls through to false without
		// being traced.
		if(sequence == null || sequence.getAccession() == null){
			System.out.println(this.getClass()+ " :Sequence or Accession = Null");
		}
		if(sequence != null && sequence.getAccession() != null){
			
			Double mean_quality = this.quality_hashmap_.get(sequence.getAccession());
			if(mean_quality != null){
				
				if(mean_quality >= this.min_)
					return true;
				else{
					this.traceFilteredSequence(sequence);
				}
			}else{
				// An accession absent from the quality file is rejected with a warning and is not
				// traced.
				System.err.println("Warning:" + sequence.getAccession() + " not in Quality file");
			}
		}
		
		return false;
		
		
	}
	
	
	public void init_quality_information(File quality_file) throws IOException, GenericEntryReaderException {

		// The parser is picked from the quality file itself; if none fits, nothing is read and
		// construction fails.
		GenericFastaParser sequence_parser = FastaParserChooser.determineFastaFormat(quality_file);

		if (sequence_parser == null)
			throw new GenericEntryReaderException("Unable to determine format to parse fasta header.");
		
		System.out.println("Reading quality file using " + sequence_parser.getClass().getName());
		
		GenericEntryReader<FastaSequence> sequence_file_reader = new GenericEntryReader<FastaSequence>(quality_file,sequence_parser);
		
		// print information
		
		GenericEntry current_sequence = null;

		System.out.print("\n\t 454 Quality Filter using " + quality_file.getAbsolutePath()+": ");
		long seq_counter = 0;
		while ((current_sequence = sequence_file_reader.next()) != null) {

			FastaSequence parsed_sequence = sequence_parser.parseEntry(current_sequence.getContent(),true);

			// Each entry's accession maps to its mean; unless quiet, a dot is printed for the
			// first entry and then once per further 10000 entries.
			this.quality_hashmap_.put(parsed_sequence.getAccession(), this.calculateMean(parsed_sequence));
			
			// status
			if (seq_counter++ % 10000 == 0 && !this.quiet_)
				System.out.print(".");
		}
		
	}


	
	/**
	 * Splits the trimmed sequence text on runs of spaces and averages the tokens that parse as
	 * doubles. Tokens that don't parse are logged and left out of both sum and count, so "20 x 40"
	 * gives 60/2 = 30.0.
	 */
	public Double calculateMean(FastaSequence parsed_sequence) {
			
			Pattern p = Pattern.compile(" +");
			String items[] = p.split(parsed_sequence.getSequence().trim());
			double sum=0;
			
			int count = 0;
			
			for (int i=0; i < items.length; i++)
			{
				if (items[i]!=null)
				{

					
					try{
						sum += Double.parseDouble(items[i]);
						count++;
					}catch(java.lang.NumberFormatException e){
						System.out.println(this.getClass().getName()+ ":" + "(" + items[i] +")" + "parsed_sequence.getSequence():" + parsed_sequence.getSequence());
						
					}
					
				}
			}
			
			// Double division: with no parsable token this is 0/0, which is NaN and fails the >=
			// test in accept.
			return new Double(sum/count);
			
			
		}

	

}
