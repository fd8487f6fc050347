/*
 * Accepts a FASTA sequence only when its residue string begins with the residue string of a fixed
 * tag sequence; close has nothing to release.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq.filter;

import at.ixdavan.genome.biojava.seq.fasta.FastaSequence;
import at.ixdavan.genome.biojava.seq.io.filter.BioSequenceFilterInterface;

import java.io.IOException;

/**
 * class is used to filter the sequences by some given tag
 */
public class TagFilter implements BioSequenceFilterInterface<FastaSequence> {
    public FastaSequence tag_ = null;
    
    public TagFilter(FastaSequence tag ) {
        tag_ = tag;
    }
    
    public boolean accept(FastaSequence sequence) {
        // A null sequence or residue string is rejected; the tag and its residue string must be
        // non-null. Example: tag ACG accepts ACGTT and rejects TACG.
        if (sequence != null && sequence.getSequence() != null && sequence.getSequence().startsWith(tag_.getSequence()) == true) {
            return true;
        }
        return false;
    }

	@Override
	public void close() throws IOException {
		// nothing to release
	}
}
