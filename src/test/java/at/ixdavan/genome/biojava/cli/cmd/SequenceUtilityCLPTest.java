/*
 * Runs SequenceUtilityCLP end to end on files in a temporary folder. It checks the outputs, traces
 * and logs of the FASTQ and FASTA filters, the Greengenes converter, and the usage text printed
 * for a missing input. FASTQ outputs and traces get '.gz' appended to the given name and are read
 * back gunzipped.
 */
package at.ixdavan.genome.biojava.cli.cmd;

import static at.ixdavan.genome.biojava.cli.CommandTester.readGzip;
import static at.ixdavan.genome.biojava.cli.CommandTester.runProgram;
import static at.ixdavan.genome.biojava.cli.CommandTester.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SequenceUtilityCLPTest
{
  @Rule
  public TemporaryFolder tmp_ = new TemporaryFolder();

  /**
   * r1 passes everything, r2 has two N, r3 is only three bases long and r4 carries two '#'
   * qualities, so each of the last three fails a different filter.
   */
  private static final String READS = "@r1\nACGTACGTAC\n+\nIIIIIIIIII\n@r2\nACGNNCGTAC\n+\nIIIIIIIIII\n"
      + "@r3\nACG\n+\nIII\n@r4\nACGTACGTAC\n+\nII##IIIIII\n";

  private String run(String... args)
  {
    return runProgram(new SequenceUtilityCLP(), args);
  }

  private String read(String name) throws Exception
  {
    return new String(Files.readAllBytes(new File(tmp_.getRoot(), name).toPath()), "ISO-8859-1");
  }

  @Test
  public void fastqFilterSendsEachRejectedReadToItsFilterTrace() throws Exception
  {
    File dir = tmp_.getRoot();
    String in = write(dir, "a.fq", READS);
    assertTrue(run("-c", "seqfqfilter", "-i", in, "-o", "out.fq", "-N", "1", "-nmaxf", "n.fq", "-m", "5", "-minlf", "s.fq",
        "-ffqv", "2", "-ffqf", "1", "-ffqvf", "q.fq", "--outputdirectory", dir.getPath()).contains("completed!"));
    assertEquals("@r1\nACGTACGTAC\n+\nIIIIIIIIII\n", readGzip(new File(dir, "out.fq.gz")));
    assertTrue(readGzip(new File(dir, "n.fq.gz")).startsWith("@r2\n"));
    assertTrue(readGzip(new File(dir, "s.fq.gz")).startsWith("@r3\n"));
    assertTrue(readGzip(new File(dir, "q.fq.gz")).startsWith("@r4\n"));
    // The length filter saw only 3 of the 4 reads because the N filter ahead of it had already
    // rejected r2, so a rejected read reaches no later filter; r3 is its one rejection. Its log
    // takes the name of its trace file.
    assertEquals("reads\t3\nfiltered\t1\n", read("s.log"));
  }

  @Test
  public void fastqFilterRejectsAPairWhenOneMateFails() throws Exception
  {
    File dir = tmp_.getRoot();
    String in1 = write(dir, "1.fq", "@p1\nACGTAC\n+\nIIIIII\n@p2\nACGTAC\n+\nIIIIII\n");
    String in2 = write(dir, "2.fq", "@p1\nACGTAC\n+\nIIIIII\n@p2\nAC\n+\nII\n");
    // Mate 2 of p2 is two bases long, below -m 4, so the whole pair goes to the traces, each mate
    // to its own file, and only p1 is written.
    run("-c", "seqfqfilter", "-ffpe", "-i", in1, "-i2", in2, "-o", "o1.fq", "-o2", "o2.fq", "-m", "4", "-minlf", "s1.fq",
        "-minlf2", "s2.fq", "--outputdirectory", dir.getPath());
    assertTrue(readGzip(new File(dir, "o2.fq.gz")).equals("@p1\nACGTAC\n+\nIIIIII\n"));
    assertTrue(readGzip(new File(dir, "s1.fq.gz")).startsWith("@p2\nACGTAC\n"));
    assertTrue(readGzip(new File(dir, "s2.fq.gz")).startsWith("@p2\nAC\n"));
    // The counts are per pair, two read and one filtered, and the log is named from both trace
    // names joined.
    assertEquals("reads\t2\nfiltered\t1\n", read("s1_s2.log"));
    // without a second mate's trace file the log is named from the first one's
    run("-c", "seqfqfilter", "-ffpe", "-i", in1, "-i2", in2, "-o", "n1.fq", "-o2", "n2.fq", "-N", "0", "-nmaxf", "n.fq",
        "--outputdirectory", dir.getPath());
    // With -N 0 and no N in either file, both pairs pass.
    assertEquals("reads\t2\nfiltered\t0\n", read("n.log"));
  }

  @Test
  public void fastaFilterKeepsTaggedListedSequencesOfEnoughQuality() throws Exception
  {
    File dir = tmp_.getRoot();
    String header = " length=8 xy=1 region=1 run=r\n";
    // G1's qualities span two lines and average 30, and G2's are all 10, below -mq 20. G3 begins
    // with TTG rather than ACG and G4 is missing from the id list, and neither of them appears in
    // any checked output.
    String in = write(dir, "r.fna", ">G1" + header + "ACGTACGT\n>G2" + header + "ACGTTTTT\n>G3" + header + "TTGTACGT\n>G4" + header + "ACGAAAAA\n");
    String qual = write(dir, "r.qual", ">G1" + header + "30 30 30 30\n30 30 30 30\n>G2" + header + "10 10 10 10 10 10 10 10\n"
        + ">G3" + header + "40 40 40 40 40 40 40 40\n>G4" + header + "40 40 40 40 40 40 40 40\n");
    String ids = write(dir, "ids.txt", "G1\nG2\nG3\n");
    String out = new File(dir, "f.fna").getPath();
    run("-c", "seqfafilter", "-s", in, "-o", out, "-i", ids, "-t", "ACG", "-qf", qual, "-mq", "20", "--quiet");
    assertEquals(">G1" + header + "ACGTACGT\n", read("f.fna"));
    // A sequence failing only the quality bound lands in a file named from the output with
    // '_lowquality.fa'.
    assertEquals(">G2" + header + "ACGTTTTT\n", read("f_lowquality.fa"));
  }

  @Test
  public void greengenesRecordsBecomeFastaKeyedByTheirId() throws Exception
  {
    File dir = tmp_.getRoot();
    String in = write(dir, "gg.txt", "BEGIN\nprokMSA_id=101\naligned_seq=--AC.GT--A\nEND\nBEGIN\nprokMSA_id=102\nunaligned_seq=TTGG\nEND\n");
    run("-c", "greengeenesfaconverter", "-i", in, "-o", new File(dir, "gg.fa").getPath());
    // The '-' and '.' gap characters are removed from aligned_seq, and the prokMSA_id value
    // becomes the whole header.
    assertEquals(">101\nACGTA\n>102\nTTGG\n", read("gg.fa"));
  }

  @Test
  public void missingInputEndsWithUsageNamingTheFile()
  {
    // Instead of running, the program prints the usage text, which names the path and says it is
    // not valid.
    String printed = run("-c", "seqfqfilter", "-i", "/no/such.file", "-o", "x");
    assertTrue(printed, printed.startsWith("usage:") && printed.contains("/no/such.file") && printed.contains("not valid"));
  }
}
