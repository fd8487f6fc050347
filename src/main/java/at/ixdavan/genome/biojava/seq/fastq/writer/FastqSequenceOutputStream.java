package at.ixdavan.genome.biojava.seq.fastq.writer;

import at.ixdavan.genome.biojava.seq.fastq.FastqSequence;
import at.ixdavan.genome.biojava.seq.io.BioSequenceOutputStream;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes each sequence as a four-line fastq entry; the '+' line carries no header.
 */
public class FastqSequenceOutputStream extends BioSequenceOutputStream<FastqSequence>
{
  private OutputStream output_;

  public FastqSequenceOutputStream(OutputStream output)
  {
    // Buffered: nothing is sure to be written before close().
    output_ = new BufferedOutputStream(output);
  }

  @Override
  public boolean write(FastqSequence sequence) throws IOException
  {
    String entry = "@" + sequence.getHeader() + "\n" + sequence.getSequence() + "\n+\n" + sequence.getQuality() + "\n";
    // ISO-8859-1 writes each character below 256 as one byte of the same value, keeping quality
    // characters intact.
    output_.write(entry.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
    return true;
  }

  /**
   * Closes the wrapped output too, so a gzip output gets its trailer.
   */
  @Override
  public void close() throws IOException
  {
    output_.close();
  }
}
