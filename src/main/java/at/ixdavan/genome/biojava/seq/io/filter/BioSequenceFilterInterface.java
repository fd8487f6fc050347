package at.ixdavan.genome.biojava.seq.io.filter;

import java.io.IOException;

/**
 * Decides which sequences a {@link FilteringBioSequenceOutputStream} writes.
 *
 * @param <T> the sequence type
 */
public interface BioSequenceFilterInterface<T>
{
  /**
   * @return true if the sequence passes the filter
   */
  public boolean accept(T sequence);

  /**
   * Releases the filter's own outputs.
   */
  public void close() throws IOException;
}
