package at.ixdavan.genome.biojava.seq.io.manipulator;

import at.ixdavan.genome.biojava.seq.io.BioSequenceOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Applies the manipulators, in the order they were added, to each sequence before writing it to
 * the wrapped output.
 *
 * @param <T> the sequence type
 */
public class ManipulatingBioSequenceOutputStream<T> extends BioSequenceOutputStream<T>
{
  private BioSequenceOutputStream<T> output_;
  private List<BioSequenceManipulatorInterface<T>> manipulators_ = new ArrayList<BioSequenceManipulatorInterface<T>>();

  public ManipulatingBioSequenceOutputStream(BioSequenceOutputStream<T> output)
  {
    output_ = output;
  }

  public void addOutputManipulator(BioSequenceManipulatorInterface<T> manipulator)
  {
    manipulators_.add(manipulator);
  }

  @Override
  public boolean write(T sequence) throws IOException
  {
    // Each manipulator receives the previous one's result, so order matters. An IOException from
    // any of them stops the write.
    for (BioSequenceManipulatorInterface<T> manipulator : manipulators_)
      sequence = manipulator.manipulate(sequence);

    return output_.write(sequence);
  }

  /**
   * Closes the output and all manipulators.
   */
  @Override
  public void close() throws IOException
  {
    // The output is closed first. If that throws, no manipulator is closed.
    output_.close();

    for (BioSequenceManipulatorInterface<T> manipulator : manipulators_)
      manipulator.close();
  }
}
