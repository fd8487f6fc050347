package at.ixdavan.genome.biojava.seq.sam.filter;

import java.io.FileOutputStream;

import net.sf.samtools.SAMFileWriter;
import net.sf.samtools.SAMRecord;

/**
 * Rejects paired reads which are not properly paired; unpaired reads pass.
 */
public class SamProperPairedFilter extends SamAbstractFilter
{
  public SamProperPairedFilter(SAMFileWriter trace_writer, FileOutputStream log_stream)
  {
    super(trace_writer, log_stream);
  }

  @Override
  protected boolean reject(SAMRecord record)
  {
    // The proper-pair flag is only consulted for paired reads, so unpaired reads always pass.
    return record.getReadPairedFlag() && !record.getProperPairFlag();
  }
}
