package at.ixdavan.genome.biojava.seq.io.filter;

import at.ixdavan.genome.biojava.seq.fasta.FastaSequence;
import at.ixdavan.genome.biojava.seq.io.BioSequenceOutputStream;

/**
 * Registers the polymers (runs of one residue of at least the given length) of every sequence and
 * accepts all sequences. A sequence with polymers is written to the trace output with its header
 * followed by " polymers=" and residue, length and 1-based start of each, e.g. "A5@12,T3@40".
 */
public class BioSequencePolymerStatisticsFilter extends BioSequenceAbstractFilter<FastaSequence>
{
  private int polymer_length_;

  public BioSequencePolymerStatisticsFilter(BioSequenceOutputStream<FastaSequence> trace_output, boolean trace, int polymer_length)
  {
    super(trace_output, trace);
    polymer_length_ = polymer_length;
  }

  @Override
  public boolean accept(FastaSequence sequence)
  {
    String residues = sequence.getSequence();
    StringBuilder polymers = new StringBuilder();

    // Each pass consumes one maximal run: end stops at the first different residue, and the next
    // run starts there.
    for (int start = 0, end; start < residues.length(); start = end)
    {
      for (end = start + 1; end < residues.length() && residues.charAt(end) == residues.charAt(start); end++)
        ;
      // Example with polymer_length_ 4: "CAAAAAT" gives "A5@2", and the single C and T are too
      // short. A limit of 1 or less records every run.
      if (end - start >= polymer_length_)
        polymers.append(polymers.length() > 0 ? "," : "").append(residues.charAt(start)).append(end - start).append('@').append(start + 1);
    }

    // Only the traced copy carries the annotated header. The input sequence is passed on
    // unchanged, and every sequence is accepted.
    if (polymers.length() > 0)
      traceFilteredSequence(new FastaSequence(sequence.getHeader() + " polymers=" + polymers, residues, sequence.getAccession()));

    return true;
  }
}
