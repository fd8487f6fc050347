// Stands in for the maker's charts library, which can't be had: the group names and region counts
// of a Venn diagram.
package at.ixdavan.genome.charts.venn;

/**
 * Counts of the regions of two or three groups. Region k (1 .. 2^n - 1) holds what belongs to
 * exactly the groups whose bits are set in k, bit i standing for group i; counts[k - 1] is its
 * count, so the order is A, B, AB for two groups and A, B, AB, C, AC, BC, ABC for three.
 */
public class IncidenceDataset
{
  private final String[] group_names_;
  private final Integer[] counts_;

  /**
   * @param group_names the names of the two or three groups
   * @param counts the region counts in the order above
   */
  public IncidenceDataset(String[] group_names, Integer[] counts)
  {
    group_names_ = group_names;
    counts_ = counts;
  }

  /**
   * @return the group names
   */
  public String[] getGroupNames()
  {
    return group_names_;
  }

  /**
   * @param region the region's group bits
   * @return the region's count
   */
  public Integer getCount(int region)
  {
    return counts_[region - 1];
  }
}
