/*
 * Draws a Venn diagram from a two-line text file of group names and counts. executeCommand parses
 * the two lines into an IncidenceDataset and builds a titled VennDiagram chart. Only when -o names
 * a path that is not a directory does it render the chart as an 800 by 800 GIF through saveChart
 * and saveImage, then print the plot's image map. Without -o the chart is built but nothing is
 * saved. Each path returns null on success or a message string on failure.
 */
package at.ixdavan.genome.biojava.cli.cmd.visualization;

import at.ixdavan.genome.biojava.cli.AbstractCommand;
import at.ixdavan.genome.biojava.cli.CommandIntegrityException;
import at.ixdavan.genome.charts.venn.IncidenceDataset;
import at.ixdavan.genome.charts.venn.VennDiagram;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.imageio.ImageIO;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

public class VennDiagramCreatorCommand extends AbstractCommand
{

  @Override
  public String checkParameters(CommandLine command)
  {
    String result        = null;

    result  = checkFileValidityOfFileParameter(command,"i");

    if ( result != null ) {return result;}


    return result;
  }


  @Override
  public Options getCommandSpecificOptions() throws CommandIntegrityException
  {
    Options extract_options=new Options();

    Option option=null;

    option=new Option("i","inputfile",true,"path to the inputfile");
    option.setRequired(true);
    extract_options.addOption(option);

    option=new Option("o","outputfile",true,"[optional] path to the outputfile");
    option.setRequired(false);
    extract_options.addOption(option);

    return extract_options;
  }


  @Override
  public String executeCommand(CommandLine command, Options parameters)
  {
    File language_file = getParameterFile(command, "i");
    String file_name = command.getOptionValue("o");

    // If getParameterFile gives null, this message is returned before any reading starts.
    if (language_file == null)
    {
      return "Mandatory inputfile is not specified";
    }


    System.out.println("Reading file: "+language_file.getAbsolutePath());
    try{
      System.out.print("\tProgress:");
      FileInputStream fstream = new FileInputStream(language_file.toString());
      DataInputStream in = new DataInputStream(fstream);
      BufferedReader br = new BufferedReader(new InputStreamReader(in));
      String  [] group_names;
      Integer [] counts;

      // first line: comma separated group names, second line: space separated counts
      group_names =  (br.readLine().split(","));

      // Counts must be separated by single spaces: "3 5 2" gives {3, 5, 2}, while a double space
      // yields an empty token that makes parseInt throw, which is caught below and returned as
      // text. A file with fewer than two lines makes readLine return null, and the split then
      // throws as well.
      String [] counts_str = br.readLine().split(" ");
      counts = new Integer[counts_str.length];
      for (int i =0; i<counts_str.length;i++)
      {
        counts[i]= Integer.parseInt(counts_str[i]);
      }
      br.close();


      IncidenceDataset dataset   = new IncidenceDataset(group_names, counts);


      VennDiagram chart = new VennDiagram(dataset);
      chart.setTitle("Alignment Comparisment");
       /*  generates a chart panel*/
      @SuppressWarnings( "unused" ) ChartPanel chartPanel = new ChartPanel(chart);

      System.out.println("\tdone");

      if (file_name != null)
      {
        File outputfile              = new File(file_name);
        // A directory path is rejected with the message below instead of being written to.
        if (outputfile != null && !
            outputfile.isDirectory())
        {
          try
          {
            // saveChart takes height before width and passes them to createBufferedImage as width,
            // height; with 800 for both, the image is 800 by 800 pixels.
            saveChart(chart, file_name, "gif", 800, 800);
            System.out.println(chart.getPlot()
                .getImageMap("alignment", null, null, null, "http://charts.example"
                , "selected", ";", "incl", true));
            return null;
          }
          catch (IOException e)
          {
            e.printStackTrace();
            return e.toString();
          }
        }
        else
        {
          return "Invalid outputfile " + file_name + " specified";
        }
      }

      return null;
    }catch (FileNotFoundException e)
    {
      // A missing file returns only the exception message, while other failures return toString,
      // which also includes the exception class name.
      System.out.print("\tfileex:");
      e.printStackTrace();
      return e.getMessage();
    }
    catch (Exception e)
    {
      System.out.print("\tPexept:");
      e.printStackTrace();
      return e.toString();
    }
  }

  public void saveImage(BufferedImage chart_image, String file_name, String to_format)
      throws IOException
  {
    File toFile = new File(file_name);
    ImageIO.write(chart_image, to_format, toFile);
  }

  /**
   * Renders the chart at the given size into a BufferedImage and writes it through ImageIO in the
   * given format, such as gif.
   */
  public void saveChart(JFreeChart chart, String file_name, String to_format, int height, int width)
      throws IOException
  {
    saveImage(chart.createBufferedImage(width, height), file_name, to_format);
  }

}
