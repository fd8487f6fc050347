package at.ixdavan.genome.biojava.cli.cmd.seq;

import static at.ixdavan.genome.biojava.cli.CommandTester.run;
import static at.ixdavan.genome.biojava.cli.CommandTester.runProgram;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.ixdavan.genome.biojava.cli.cmd.SequenceUtilityCLP;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FastaCommandsTest
{
  @Rule
  public TemporaryFolder tmp_ = new TemporaryFolder();

  /**
   * s1 spans two lines (14 residues), s4 starts with N, and s5 has "x" between its id and "human".
   */
  private static final String PLAIN = ">s1 human\nACGTACGTAC\nGTAC\n>s2 mouse\nACGTACGTACGT\n>s3 human\nACGT\n"
      + ">s4 human\nNACGTACGTACG\n>s5 x human\nACGTACGTACGTAC\n>s6 rat\nCCCC\n>s7 human\nGGGGGAAACC\n>s8 rat\nTTTT\n";
  private static final String R454 = ">GAB1 length=8 xy=1_2 region=1 run=R1\nACGTTTTG\n"
      + ">GAB2 length=6 xy=1_3 region=1 run=R1\nACGTAC\n>GAB3 length=8 xy=1_4 region=1 run=R1\nACGTTTTG\n";

  private String write(String name, String text) throws IOException
  {
    return Files.write(new File(tmp_.getRoot(), name).toPath(), text.getBytes("UTF-8")).toString();
  }

  private String read(String path) throws IOException
  {
    return new String(Files.readAllBytes(new File(tmp_.getRoot(), path).toPath()), "UTF-8");
  }

  @Test
  public void grepKeepsMatchingHeadersWithinLengthAndNLimits() throws Exception
  {
    String out = new File(tmp_.getRoot(), "out.fa").getPath();
    // s7 is exactly 10 long and passes, so the minimum length is inclusive.
    assertTrue(runProgram(new SequenceUtilityCLP(), "-c", "grep", "-s", write("in.fa", PLAIN), "-o", out, "-p", "^s\\d human", "-m", "10", "-n", "0")
        .contains("completed!"));
    // s2 and s6/s8: header, s3: length, s4: N, s5: regex not found; s1 joins its lines
    assertEquals(">s1 human\nACGTACGTACGTAC\n>s7 human\nGGGGGAAACC\n", read("out.fa"));

    // an output file that can't be created is an error, not "completed!"
    String printed = runProgram(new SequenceUtilityCLP(), "-c", "grep", "-s", write("in.fa", PLAIN), "-o", out + "/x.fa", "-p", "human");
    // Using an existing file as a directory makes the output impossible to create.
    assertTrue(printed, printed.contains("ERROR: ") && !printed.contains("completed!"));
  }

  @Test
  public void splitWritesAskedNumberOfPartsInOrder() throws Exception
  {
    assertTrue(runProgram(new SequenceUtilityCLP(), "-c", "split", "-s", write("in.fa", PLAIN), "-o", tmp_.getRoot().getPath(), "-n", "3", "-op", "p")
        .contains("completed!"));
    // 8 entries in 3 parts: 2, 2 and the remaining 4
    assertEquals(">s1 human\nACGTACGTACGTAC\n>s2 mouse\nACGTACGTACGT\n", read("p1.fa"));
    assertEquals(">s3 human\nACGT\n>s4 human\nNACGTACGTACG\n", read("p2.fa"));
    // Parts are named with the prefix, a 1-based index and ".fa". The last part's contents are
    // checked only by entry order.
    assertTrue(read("p3.fa").matches(">s5 [^>]*>s6 [^>]*>s7 [^>]*>s8 rat\nTTTT\n"));

    // a missing input file is an error, not "completed!"
    String printed = runProgram(new SequenceUtilityCLP(), "-c", "split", "-s", new File(tmp_.getRoot(), "no.fa").getPath(), "-o",
        tmp_.getRoot().getPath());
    assertTrue(printed, printed.contains("ERROR: ") && !printed.contains("completed!"));
  }

  @Test
  public void extractWritesEntriesOfIdFile() throws Exception
  {
    String out = new File(tmp_.getRoot(), "out.fa").getPath();
    // null means success. GAB9 is missing from the input and is skipped without an error.
    assertNull(run(new ExtractCommand(), "-s", write("in.fna", R454), "-i", write("ids.txt", "GAB3\nGAB9\n"), "-o", out));
    assertEquals(">GAB3 length=8 xy=1_4 region=1 run=R1\nACGTTTTG\n", read("out.fa"));
    // an output file that can't be created is returned as the error
    String error = run(new ExtractCommand(), "-s", write("in.fna", R454), "-i", write("ids.txt", "GAB3\n"), "-o", out + "/x.fa");
    // The error message starts with the path that could not be created.
    assertTrue(error, error != null && error.startsWith(out + "/x.fa"));
  }

  @Test
  public void polyFinderRegistersPolymersAndTracesShortSequences() throws Exception
  {
    assertNull(run(new PolyFinderCommand(), "-i", write("in.fa", PLAIN), "-O", "pass.fa", "-p", "poly.fa", "-mi", "5", "-pl", "4",
        "--outputdirectory", tmp_.getRoot().getPath()));
    // Splitting on ">" yields an empty first element, hence minus 1: 8 entries less the 3 shorter
    // than 5 leaves 5.
    assertEquals(5, read("pass.fa").split(">").length - 1);
    // s6's CCCC is never reported as a polymer because the length filter rejects s6 first. s7's
    // run of five G's at position 1 is.
    assertEquals(">s7 human polymers=G5@1\nGGGGGAAACC\n", read("poly.fa"));
    // The length filter's trace file is always named length_filter.fna in the output directory.
    assertEquals(">s3 human\nACGT\n>s6 rat\nCCCC\n>s8 rat\nTTTT\n", read("length_filter.fna"));
  }

  @Test
  public void uniqWritesEachSequenceOnceWithItsDuplicates() throws Exception
  {
    assertNull(run(new UniqSequenceCommand(), "-s", write("in.fna", R454), "-r", "u.fa", "--outputdirectory", tmp_.getRoot().getPath()));
    String out = read("u.fa");
    assertEquals(2, out.split(">").length - 1);
    // GAB1 and GAB3 share a sequence. The first is kept and the later one's id is appended as
    // "duplicates=".
    assertTrue(out.contains(">GAB1 length=8 xy=1_2 region=1 run=R1 duplicates=GAB3\nACGTTTTG\n"));
    assertTrue(out.contains(">GAB2 length=6 xy=1_3 region=1 run=R1\nACGTAC\n"));
  }
}
