package at.ixdavan.genome.biojava.exception;

/**
 * Thrown when a line of a BED file is not a valid region.
 */
public class BedEntryException extends Exception
{
  private static final long serialVersionUID = 1L;

  /**
   * Holds only a message; no cause object is attached.
   */
  public BedEntryException(String message)
  {
    super(message);
  }
}
