/*
 * Lists the three SAM sort orders, each printing as the lowercase string that SortSamCSCommand
 * accepts for its sort order option.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq.sam;

public enum SamSortOrder
{
  UNSORTED
  {
    @Override
    public String toString()
    {
      return "unsorted";
    }
  },
  QUERYNAME
  {
    @Override
    public String toString()
    {
      return "queryname";
    }
  },
  COORDINATE
  {
    @Override
    public String toString()
    {
      return "coordinate";
    }
  };
}
