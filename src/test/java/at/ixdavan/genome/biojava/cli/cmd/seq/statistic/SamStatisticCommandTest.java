/*
 * Runs seqsamstatistic on small SAM files and checks lines of its text report: read counts,
 * coverage, indel counts and the mapping quality histogram.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.ixdavan.genome.biojava.cli.CommandTester;
import at.ixdavan.genome.biojava.cli.cmd.SequenceUtilityCLP;
import at.ixdavan.genome.biojava.seq.sam.filter.SamTestFiles;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SamStatisticCommandTest
{
  @Rule
  public TemporaryFolder tmp_ = new TemporaryFolder();

  @Test
  public void countsReadsCoverageIndelsAndMappingQualities() throws Exception
  {
    File sam = SamTestFiles.write(tmp_.getRoot(), "a 0 chr1 100 60 10M", "b 0 chr1 105 37 4M1I5M",
        "c 16 chr2 50 0 5M2D5M", "e 0 chr2 200 255 10M", "d 4 * 0 0 *");
    assertTrue(CommandTester.runProgram(new SequenceUtilityCLP(), "-c", "seqsamstatistic", "-b", sam.getPath(), "-o", "stat.txt",
        "--outputdirectory", tmp_.getRoot().getPath()).contains("completed!"));

    List<String> lines = Files.readAllLines(new File(tmp_.getRoot(), "stat.txt").toPath());
    // 5 reads, of which 4 are mapped (80.0%) and 1 is unmapped (20.0%).
    assertEquals("5\t4\t80.0%\t1\t20.0%", lines.get(1));
    // 50 read bases, 14 + 22 covered bases of 1500 (2.4%); a and b overlap, c spans a deletion
    assertEquals(50.0 / 1500 + "\t2.4\t1.4\t4.4", lines.get(3));
    // b's insertion and c's deletion give 1 and 1.
    assertEquals("1\t1", lines.get(5));
    String[] histogram = lines.get(8).split("\t");
    assertEquals(256, histogram.length);
    // The histogram has one column per quality from 0 to 255. c (0), b (37), a (60) and e (255)
    // count once each, and the unmapped d, whose quality is also 0, is not counted.
    assertEquals("1 1 1 1", histogram[0] + " " + histogram[37] + " " + histogram[60] + " " + histogram[255]);
  }

  @Test
  public void countsIndelsOfReadsInsideCoveredSequence() throws Exception
  {
    // b (101-109) and c (102-109) lie inside a (100-109)
    File sam = SamTestFiles.write(tmp_.getRoot(), "a 0 chr1 100 60 10M", "b 0 chr1 101 60 2S3M1D5M", "c 0 chr1 102 60 4M2I4M");
    CommandTester.runProgram(new SequenceUtilityCLP(), "-c", "seqsamstatistic", "-b", sam.getPath(), "-o", "stat.txt",
        "--outputdirectory", tmp_.getRoot().getPath());

    List<String> lines = Files.readAllLines(new File(tmp_.getRoot(), "stat.txt").toPath());
    // Three 10-base reads give 30 read bases, so b's two soft-clipped bases are counted as read
    // bases.
    assertEquals(30.0 / 1500 + "\t" + 1000.0 / 1500 + "\t1.0\t0.0", lines.get(3));
    // The indel line again reads 1 and 1, though both indels lie inside a's span.
    assertEquals("1\t1", lines.get(5));
  }
}
