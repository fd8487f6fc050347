// Stands in for the maker's charts library, which can't be had: the plot of a VennDiagram.
package at.ixdavan.genome.charts.venn;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.PlotState;
import org.jfree.text.TextUtilities;
import org.jfree.ui.TextAnchor;

/**
 * Draws each group as a circle with its name, and each region's count inside the region.
 */
public class VennPlot extends Plot
{
  private static final long serialVersionUID = 1L;

  private static final Color[] COLORS = {new Color(220, 40, 40, 90), new Color(40, 90, 220, 90),
      new Color(40, 170, 60, 90)};

  private final IncidenceDataset dataset_;
  /** The regions of the last draw, indexed by region bits. */
  private transient Area[] regions_;

  /**
   * @param dataset the group names and region counts
   */
  public VennPlot(IncidenceDataset dataset)
  {
    dataset_ = dataset;
  }

  @Override
  public String getPlotType()
  {
    return "Venn";
  }

  @Override
  public void draw(Graphics2D g2, Rectangle2D area, Point2D anchor, PlotState parentState,
      PlotRenderingInfo info)
  {
    drawBackground(g2, area);
    String[] names = dataset_.getGroupNames();
    int n = names.length;
    double r = Math.min(area.getWidth(), area.getHeight()) / 4;
    double cx = area.getCenterX();
    double cy = area.getCenterY();
    // Two circles left and right; three with A upper left, B upper right, C below.
    double[] x = new double[n];
    double[] y = new double[n];
    Ellipse2D[] circles = new Ellipse2D[n];
    for (int i = 0; i < n; i++)
    {
      double angle = n == 2 ? Math.PI * (1 - i) : Math.PI * (7 + 4 * i) / 6;
      x[i] = cx + 0.6 * r * Math.cos(angle);
      y[i] = cy + 0.6 * r * Math.sin(angle);
      circles[i] = new Ellipse2D.Double(x[i] - r, y[i] - r, 2 * r, 2 * r);
      g2.setPaint(COLORS[i]);
      g2.fill(circles[i]);
      g2.setPaint(Color.DARK_GRAY);
      g2.draw(circles[i]);
      g2.setFont(new Font("SansSerif", Font.BOLD, 18));
      TextUtilities.drawAlignedString(names[i], g2, (float) x[i],
          (float) (y[i] <= cy ? y[i] - r - 6 : y[i] + r + 6),
          y[i] <= cy ? TextAnchor.BOTTOM_CENTER : TextAnchor.TOP_CENTER);
    }
    // Each count sits at the mean of its groups' centres, moved half as far again from the middle.
    regions_ = new Area[1 << n];
    g2.setFont(new Font("SansSerif", Font.PLAIN, 16));
    g2.setPaint(Color.BLACK);
    for (int k = 1; k < 1 << n; k++)
    {
      regions_[k] = new Area(area);
      double px = 0;
      double py = 0;
      for (int i = 0; i < n; i++)
      {
        if ((k >> i & 1) == 1)
        {
          regions_[k].intersect(new Area(circles[i]));
          px += x[i] / Integer.bitCount(k);
          py += y[i] / Integer.bitCount(k);
        }
        else
        {
          regions_[k].subtract(new Area(circles[i]));
        }
      }
      TextUtilities.drawAlignedString(String.valueOf(dataset_.getCount(k)), g2,
          (float) (cx + 1.5 * (px - cx)), (float) (cy + 1.5 * (py - cy)), TextAnchor.CENTER);
    }
  }

  /**
   * Gives an HTML image map with one polygon per region of the last draw, linking to
   * base_url?selected_param=names of the region's groups joined by separator&amp;include_param=include.
   * @param map_name the map's name
   * @param a not used by this plot
   * @param b not used by this plot
   * @param c not used by this plot
   * @param base_url the link target
   * @param selected_param the parameter naming the region's groups
   * @param separator what joins the group names
   * @param include_param the parameter taking include
   * @param include the value of include_param
   * @return the map
   */
  public String getImageMap(String map_name, Object a, Object b, Object c, String base_url,
      String selected_param, String separator, String include_param, boolean include)
  {
    String[] names = dataset_.getGroupNames();
    StringBuilder map = new StringBuilder("<map name=\"" + map_name + "\">\n");
    for (int k = 1; regions_ != null && k < regions_.length; k++)
    {
      StringBuilder selected = new StringBuilder();
      for (int i = 0; i < names.length; i++)
      {
        if ((k >> i & 1) == 1)
        {
          selected.append(selected.length() > 0 ? separator : "").append(names[i]);
        }
      }
      StringBuilder coords = new StringBuilder();
      double[] point = new double[6];
      for (PathIterator it = regions_[k].getPathIterator(null, 1.0); !it.isDone(); it.next())
      {
        if (it.currentSegment(point) != PathIterator.SEG_CLOSE)
        {
          coords.append(coords.length() > 0 ? "," : "").append(Math.round(point[0])).append(',')
              .append(Math.round(point[1]));
        }
      }
      map.append("<area shape=\"poly\" coords=\"").append(coords).append("\" href=\"")
          .append(base_url).append('?').append(selected_param).append('=').append(selected)
          .append("&amp;").append(include_param).append('=').append(include)
          .append("\" title=\"").append(selected).append(": ").append(dataset_.getCount(k))
          .append("\"/>\n");
    }
    return map.append("</map>").toString();
  }
}
