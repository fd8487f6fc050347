/*
 * Keeps only FASTA sequences whose accession is listed, one per line, in an ID file. The
 * constructor reads the whole file once into a map of trimmed lines. accept then only looks up the
 * accession, so a sequence passes just when it and its accession are non-null and the accession is
 * a key.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq.filter;

import at.ixdavan.genome.biojava.seq.fasta.FastaSequence;
import at.ixdavan.genome.biojava.seq.io.filter.BioSequenceAbstractFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class Roche454IDFilter extends BioSequenceAbstractFilter<FastaSequence>
{

	/**
	 * Maps each accession to itself; only key presence matters, so duplicate lines collapse to one
	 * entry.
	 */
	private HashMap<String,String> id_map = new HashMap<String,String>();
	/**
	 * 
	 * @param id_file file which provides list of accession strings 
	 *  
	 * @throws FileNotFoundException
	 * @throws Exception
	 */
	public Roche454IDFilter(File id_file) throws FileNotFoundException, Exception {
		
		super();
		
		/*
		 * read in ids        
		 */
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(id_file)));

		while(reader.ready()){
			
			String line = reader.readLine().trim();
			
			id_map.put(line,line);
			
		}
		reader.close();
	}

	@Override
	public boolean accept(FastaSequence sequence) {
		
		if(sequence != null && sequence.getAccession() != null && this.id_map.get(sequence.getAccession()) != null)
			return true;
		else
			return false;
		
	}
	
}
