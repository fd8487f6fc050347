/*
 * Rejects every SAM record flagged as unmapped and passes all mapped ones; SamAbstractFilter does
 * the counting, tracing and logging.
 */
package at.ixdavan.genome.biojava.seq.sam.filter;

import java.io.FileOutputStream;

import net.sf.samtools.SAMFileWriter;
import net.sf.samtools.SAMRecord;

/**
 * Rejects unmapped reads.
 */
public class SamMappingFilter extends SamAbstractFilter
{
  public SamMappingFilter(SAMFileWriter trace_writer, FileOutputStream log_stream)
  {
    super(trace_writer, log_stream);
  }

  @Override
  protected boolean reject(SAMRecord record)
  {
    return record.getReadUnmappedFlag();
  }
}
