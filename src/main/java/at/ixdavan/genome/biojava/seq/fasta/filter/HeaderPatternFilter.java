/*
 * Keeps a sequence when the compiled regular expression occurs anywhere in its header, as a filter
 * for sequence outputs.
 */
package at.ixdavan.genome.biojava.seq.fasta.filter;

import at.ixdavan.genome.biojava.seq.fasta.FastaSequence;
import at.ixdavan.genome.biojava.seq.io.filter.BioSequenceAbstractFilter;

import java.util.regex.Pattern;

/**
 * Accepts the sequences in whose header the regular expression is found.
 */
public class HeaderPatternFilter extends BioSequenceAbstractFilter<FastaSequence>
{
  private Pattern pattern_;

  public HeaderPatternFilter(String pattern)
  {
    pattern_ = Pattern.compile(pattern);
  }

  @Override
  public boolean accept(FastaSequence sequence)
  {
    // find() also accepts partial matches, so anchor with ^ and $ for a whole header, which the
    // shown parsers store without its '>'.
    return pattern_.matcher(sequence.getHeader()).find();
  }
}
