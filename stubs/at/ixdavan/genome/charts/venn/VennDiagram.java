// Stands in for the maker's charts library, which can't be had: a chart holding a VennPlot.
package at.ixdavan.genome.charts.venn;

import org.jfree.chart.JFreeChart;

/**
 * A chart drawing two or three groups as overlapping circles.
 */
public class VennDiagram extends JFreeChart
{
  private static final long serialVersionUID = 1L;

  /**
   * @param dataset the group names and region counts
   */
  public VennDiagram(IncidenceDataset dataset)
  {
    super(null, JFreeChart.DEFAULT_TITLE_FONT, new VennPlot(dataset), false);
  }

  @Override
  public VennPlot getPlot()
  {
    return (VennPlot) super.getPlot();
  }
}
