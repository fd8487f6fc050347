package at.ixdavan.genome.biojava.seq.fastq.manipulator;

import at.ixdavan.genome.biojava.seq.fastq.FastqSequence;
import at.ixdavan.genome.biojava.seq.io.BioSequenceOutputStream;
import at.ixdavan.genome.biojava.seq.io.manipulator.BioSequenceManipulatorInterface;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Trims the 3' end of each sequence and its qualities as long as the last residue is the trim
 * character or the last quality value equals the trim quality. The original of every trimmed
 * sequence goes to the trace; the counts go to the log when the trimmer is closed.
 */
public class FastqTrimmer implements BioSequenceManipulatorInterface<FastqSequence>
{
  private char trim_char_;
  private int trim_quality_;
  private BioSequenceOutputStream<FastqSequence> trace_;
  private OutputStream log_;
  private long sequences_ = 0;
  private long trimmed_ = 0;

  /**
   * @param trim_char residue to be trimmed
   * @param trim_quality quality value (of the sequences' encoding) to be trimmed, 0 for none
   * @param trace output for the originals of trimmed sequences, may be null
   * @param log output for the counts, may be null
   */
  public FastqTrimmer(char trim_char, int trim_quality, BioSequenceOutputStream<FastqSequence> trace, OutputStream log)
  {
    trim_char_ = trim_char;
    trim_quality_ = trim_quality;
    trace_ = trace;
    log_ = log;
  }

  public FastqSequence manipulate(FastqSequence sequence) throws IOException
  {
    // Every sequence is counted, trimmed or not.
    sequences_++;
    int length = trimmedLength(sequence);

    // Untrimmed sequences come back as the same object and are not traced.
    if (length == sequence.getSequence().length())
      return sequence;

    trimmed_++;
    // The trace gets the original, untrimmed entry.
    if (trace_ != null)
      trace_.write(sequence);

    return new FastqSequence(sequence.getHeader(), sequence.getSequence().substring(0, length), sequence.getAccession(), sequence.getQuality().substring(0, length), sequence.getEncoding());
  }

  /**
   * @return the length the sequence is trimmed to
   */
  protected int trimmedLength(FastqSequence sequence)
  {
    String residues = sequence.getSequence();
    String quality = sequence.getQuality();
    int offset = sequence.getEncoding().getOffset();
    int length = residues.length();

    // E.g. "ACGNN" with trim char 'N' keeps 3; a Sanger '#' (35 - 33 = 2) goes with trim quality
    // 2. Quality 0 disables that rule. May reach 0, leaving an empty sequence.
    while (length > 0 && (residues.charAt(length - 1) == trim_char_ || trim_quality_ != 0 && quality.charAt(length - 1) - offset == trim_quality_))
      length--;

    return length;
  }

  /**
   * Closes the trace and writes the counts to the log and closes it.
   */
  public void close() throws IOException
  {
    if (trace_ != null)
      trace_.close();

    if (log_ != null)
    {
      log_.write(("sequences\t" + sequences_ + "\ntrimmed\t" + trimmed_ + "\n").getBytes());
      log_.close();
    }
  }
}
