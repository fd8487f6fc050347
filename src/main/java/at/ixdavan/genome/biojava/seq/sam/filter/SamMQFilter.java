package at.ixdavan.genome.biojava.seq.sam.filter;

import java.io.FileOutputStream;

import net.sf.samtools.SAMFileWriter;
import net.sf.samtools.SAMRecord;

/**
 * Rejects reads by mapping quality: below the bound if it is a minimum, above it if it is a
 * maximum.
 */
public class SamMQFilter extends SamAbstractFilter
{
  public enum MQ_IS { MINIMUM, MAXIMUM }

  private int mq_;
  private MQ_IS mode_;

  public SamMQFilter(int mq, MQ_IS mode, SAMFileWriter trace_writer, FileOutputStream log_stream)
  {
    super(trace_writer, log_stream);
    mq_ = mq;
    mode_ = mode;
  }

  @Override
  protected boolean reject(SAMRecord record)
  {
    // The bound itself passes in both modes: with mq 20, MINIMUM keeps 20 and up, MAXIMUM keeps 20
    // and below. Any mode other than MINIMUM acts as MAXIMUM.
    if (mode_ == MQ_IS.MINIMUM)
      return record.getMappingQuality() < mq_;

    return record.getMappingQuality() > mq_;
  }
}
