package at.ixdavan.genome.biojava.seq.io;

import java.io.IOException;

/**
 * Writes sequences to an output.
 *
 * @param <T> the sequence type
 */
public abstract class BioSequenceOutputStream<T>
{
  /**
   * @return true if the sequence was written
   */
  public abstract boolean write(T sequence) throws IOException;

  /**
   * The writers shown here buffer, so entries may be lost without this call.
   */
  public abstract void close() throws IOException;
}
