package at.ixdavan.genome.biojava.seq.io.filter;

import at.ixdavan.genome.biojava.seq.io.BioSequenceOutputStream;

import java.io.IOException;

/**
 * Filter that can write the sequences it rejects to a trace output.
 *
 * @param <T> the sequence type
 */
public abstract class BioSequenceAbstractFilter<T> implements BioSequenceFilterInterface<T>
{
  protected BioSequenceOutputStream<T> trace_output_ = null;
  protected boolean trace_ = false;

  public BioSequenceAbstractFilter()
  {
  }

  /**
   * @param trace_output output of the rejected sequences
   * @param trace if false nothing is written to the trace output
   */
  public BioSequenceAbstractFilter(BioSequenceOutputStream<T> trace_output, boolean trace)
  {
    trace_output_ = trace_output;
    trace_ = trace;
  }

  public abstract boolean accept(T sequence);

  /**
   * Writes a rejected sequence to the trace output, if tracing is on.
   */
  protected void traceFilteredSequence(T sequence)
  {
    // Tracing needs both the flag and an output. The no-argument constructor sets neither, so
    // filters built with it never write rejected sequences.
    if (trace_ && trace_output_ != null)
    {
      try
      {
        trace_output_.write(sequence);
      }
      catch (IOException e)
      {
        // A failed trace write does not propagate, so the caller still gets the filter's decision.
        e.printStackTrace();
      }
    }
  }

  /**
   * The trace output is closed even when tracing is off.
   */
  public void close() throws IOException
  {
    if (trace_output_ != null)
      trace_output_.close();
  }
}
