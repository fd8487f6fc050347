package at.ixdavan.genome.biojava.seq.fasta.writer;

import at.ixdavan.genome.biojava.seq.fasta.FastaSequence;
import at.ixdavan.genome.biojava.seq.io.BioSequenceOutputStream;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes each sequence as a fasta entry: '>' and the header in one line, the sequence in the next.
 */
public class FastaSequenceOutputStream extends BioSequenceOutputStream<FastaSequence>
{
  private OutputStream output_;

  public FastaSequenceOutputStream(OutputStream output)
  {
    // Buffered, so entries reach the wrapped output only when the buffer fills or on close().
    output_ = new BufferedOutputStream(output);
  }

  @Override
  public boolean write(FastaSequence sequence) throws IOException
  {
    // The whole sequence goes in one line, without wrapping.
    output_.write((">" + sequence.getHeader() + "\n" + sequence.getSequence() + "\n").getBytes());
    return true;
  }

  @Override
  public void close() throws IOException
  {
    output_.close();
  }
}
