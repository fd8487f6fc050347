package at.ixdavan.genome.biojava.seq.sam.filter;

import java.io.FileOutputStream;
import java.io.IOException;

import net.sf.samtools.SAMFileWriter;
import net.sf.samtools.SAMRecord;

/**
 * Filter of SAM records; it writes the records it rejects to its trace writer and, on close, the
 * numbers of checked and rejected records to its log. Both may be null (no trace).
 */
public abstract class SamAbstractFilter
{
  protected SAMFileWriter trace_writer_;
  protected FileOutputStream log_stream_;
  protected long processed_ = 0;
  protected long filtered_ = 0;

  public SamAbstractFilter(SAMFileWriter trace_writer, FileOutputStream log_stream)
  {
    trace_writer_ = trace_writer;
    log_stream_ = log_stream;
  }

  /**
   * @return true if the record fails the filter; it is then written to the trace writer
   */
  public boolean filterOut(SAMRecord record)
  {
    // processed_ counts every record checked and filtered_ only the rejected ones. Both are
    // reported in the log on close.
    processed_++;

    if (!reject(record))
      return false;

    filtered_++;
    // Without a trace writer, rejected records are still counted but not written.
    if (trace_writer_ != null)
      trace_writer_.addAlignment(record);

    return true;
  }

  /**
   * @return true if the record does not pass the filter
   */
  protected abstract boolean reject(SAMRecord record);

  /**
   * Closes the trace writer and writes the counts to the log.
   */
  public void close() throws IOException
  {
    if (trace_writer_ != null)
      trace_writer_.close();

    if (log_stream_ != null)
    {
      // Example log: "SamMQFilter\nprocessed reads\t10\nfiltered reads\t3\n". getBytes uses the
      // platform's default charset.
      log_stream_.write((getClass().getSimpleName() + "\nprocessed reads\t" + processed_ + "\nfiltered reads\t" + filtered_ + "\n").getBytes());
      log_stream_.close();
    }
  }
}
