/*
 * Rejects every SAM record whose duplicate flag is set and passes all others; SamAbstractFilter
 * does the counting, tracing and logging.
 */
package at.ixdavan.genome.biojava.seq.sam.filter;

import java.io.FileOutputStream;

import net.sf.samtools.SAMFileWriter;
import net.sf.samtools.SAMRecord;

/**
 * Rejects reads marked as duplicates.
 */
public class SamDuplicatesFilter extends SamAbstractFilter
{
  public SamDuplicatesFilter(SAMFileWriter trace_writer, FileOutputStream log_stream)
  {
    super(trace_writer, log_stream);
  }

  @Override
  protected boolean reject(SAMRecord record)
  {
    return record.getDuplicateReadFlag();
  }
}
