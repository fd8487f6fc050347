package at.ixdavan.genome.biojava.seq.io.filter;

import at.ixdavan.genome.biojava.seq.io.BioSequenceOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a sequence to the wrapped output only if it passes every filter; the filters are asked
 * in the order they were added and the first that rejects it stops the others.
 *
 * @param <T> the sequence type
 */
public class FilteringBioSequenceOutputStream<T> extends BioSequenceOutputStream<T>
{
  private BioSequenceOutputStream<T> output_;
  private List<BioSequenceFilterInterface<T>> filters_;

  public FilteringBioSequenceOutputStream(BioSequenceOutputStream<T> output)
  {
    this(output, new ArrayList<BioSequenceFilterInterface<T>>());
  }

  /**
   * The given list is kept, not copied, so addFilter appends to the caller's list.
   */
  public FilteringBioSequenceOutputStream(BioSequenceOutputStream<T> output, List<BioSequenceFilterInterface<T>> filters)
  {
    output_ = output;
    filters_ = filters;
  }

  public void addFilter(BioSequenceFilterInterface<T> filter)
  {
    filters_.add(filter);
  }

  /**
   * @return true if the sequence passed all filters and was written
   */
  @Override
  public boolean write(T sequence) throws IOException
  {
    for (BioSequenceFilterInterface<T> filter : filters_)
    {
      // A sequence rejected here never reaches later filters, so only the first rejecting filter
      // traces it. The order of filters decides which trace file gets it.
      if (!filter.accept(sequence))
        return false;
    }

    // With no filters, every sequence is written.
    return output_.write(sequence);
  }

  /**
   * Closes the output and all filters.
   */
  @Override
  public void close() throws IOException
  {
    // If closing the output throws, the filters are left unclosed.
    output_.close();

    for (BioSequenceFilterInterface<T> filter : filters_)
      filter.close();
  }
}
