/*
 * Runs the visualization command-line program end to end through runProgram, feeding it small text
 * inputs written into a JUnit temporary folder and checking both the text it prints and the files
 * it writes. The PCA test reads back the score and singular-value files. The Venn tests check an
 * 800x800 GIF and the printed image map, and check that a non-numeric count or an unwritable
 * output path prints the exception name instead of the completion message.
 */
package at.ixdavan.genome.biojava.cli.cmd.visualization;

import static at.ixdavan.genome.biojava.cli.CommandTester.runProgram;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VisualizationCLPTest
{
  @Rule
  public TemporaryFolder tmp_ = new TemporaryFolder();

  /**
   * Returns what runProgram gives back for a fresh VisualizationCLP; the tests search it for
   * "completed!", exception class names and area tags.
   */
  private String run(String... args)
  {
    return runProgram(new VisualizationCLP(), args);
  }

  /**
   * Writes the text as UTF-8 into the temporary folder, which JUnit removes after each test, and
   * returns the path ready to pass as -i.
   */
  private String write(String name, String text) throws IOException
  {
    File file = tmp_.newFile(name);
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    return file.getPath();
  }

  @Test
  public void pcaWritesScoresAndSingularValues() throws IOException
  {
    // Centred rows are t*(1,1) with t = -1.5 .. 1.5: one component, scores t*sqrt(2), S = sqrt(10).
    String in = write("m.txt", "0 0\n1 1\n2 2\n3 3\n");
    String pc = new File(tmp_.getRoot(), "pc.txt").getPath();
    String s = new File(tmp_.getRoot(), "s.txt").getPath();
    assertTrue(run("-c", "pca", "-i", in, "-o", pc, "-so", s).contains("completed!"));
    String scores = new String(Files.readAllBytes(new File(pc).toPath()), "UTF-8");
    // Splitting on the two patterns and subtracting one counts the matches: the scores are
    // ±1.5*sqrt(2) = ±2.1213203436 and ±0.5*sqrt(2) = ±0.7071067812, so four hits are expected
    // whatever the signs.
    assertEquals(4, scores.split("2\\.1213203436|0\\.7071067812").length - 1);
    // The ten comes from the centred rows (t, t): 2*(2.25 + 0.25 + 0.25 + 2.25) = 10.
    assertTrue(new String(Files.readAllBytes(new File(s).toPath()), "UTF-8")
        .contains("3.1622776602"));
  }

  @Test
  public void vennWritesGifAndImageMap() throws IOException
  {
    // The header names three sets and the second line holds seven counts; the test expects one
    // image-map area per count.
    String in = write("v.txt", "A,B,C\n10 20 3 30 4 5 6\n");
    File gif = new File(tmp_.getRoot(), "v.gif");
    String printed = run("-c", "venn", "-i", in, "-o", gif.getPath());
    BufferedImage image = ImageIO.read(gif);
    assertEquals(800, image.getWidth());
    assertEquals(800, image.getHeight());
    assertEquals(7, printed.split("<area ").length - 1);
    // The ampersand comes out as "&amp;", so the printed map is HTML-escaped.
    assertTrue(printed.contains("selected=A;B;C&amp;incl=true"));
  }

  @Test
  public void vennReportsBadCountsAndUnwritableImage() throws IOException
  {
    // The folder "missing" is never created, so any attempt to write the GIF there fails.
    String gif = new File(tmp_.getRoot(), "missing/v.gif").getPath();
    // "x" is not a number, so parsing the counts fails with NumberFormatException and the run
    // never reports completion.
    String printed = run("-c", "venn", "-i", write("x.txt", "A,B\n12 x 30\n"), "-o", gif);
    assertTrue(printed.contains("NumberFormatException") && !printed.contains("completed!"));
    // The counts are valid this time, so the failure can only come from writing the image into the
    // absent folder, which ImageIO reports as IIOException.
    printed = run("-c", "venn", "-i", write("v.txt", "A,B\n12 7 30\n"), "-o", gif);
    assertTrue(printed.contains("IIOException") && !printed.contains("completed!"));
  }
}
