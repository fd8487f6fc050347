package at.ixdavan.genome.biojava.seq.io.manipulator;

import java.io.IOException;

/**
 * Changes each sequence a {@link ManipulatingBioSequenceOutputStream} writes, e.g. trims it or
 * converts its qualities.
 *
 * @param <T> the sequence type
 */
public interface BioSequenceManipulatorInterface<T>
{
  /**
   * @return the changed sequence
   */
  public T manipulate(T sequence) throws IOException;

  /**
   * Releases the manipulator's own outputs.
   */
  public void close() throws IOException;
}
