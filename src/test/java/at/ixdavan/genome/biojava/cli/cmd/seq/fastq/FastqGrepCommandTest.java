/*
 * Checks that fqgrep keeps the FASTQ entries matched by a line of the id list, in input order, and
 * writes them gzipped.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq.fastq;

import static at.ixdavan.genome.biojava.cli.CommandTester.readGzip;
import static at.ixdavan.genome.biojava.cli.CommandTester.runProgram;
import static at.ixdavan.genome.biojava.cli.CommandTester.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.ixdavan.genome.biojava.cli.cmd.SequenceUtilityCLP;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FastqGrepCommandTest
{
  @Rule
  public TemporaryFolder tmp_ = new TemporaryFolder();

  @Test
  public void keepsReadsListedByAccessionOrHeader() throws Exception
  {
    File dir = tmp_.getRoot();
    // r2's quality line starts with '@': entries are four lines, not split at '@'
    String fq = write(dir, "in.fq", "@r1 a\nAC\n+\nhh\n@r2\nGG\n+\n@h\n@r3 b\nTT\n+\nhh\n");
    // One id keeps the leading '@' and one is a whole header with its description; both match,
    // while r1 matches neither and is dropped.
    String ids = write(dir, "ids.txt", "@r2\nr3 b\n");
    assertTrue(runProgram(new SequenceUtilityCLP(), "-c", "fqgrep", "-bsgi", ids, "-bsgs", fq, "-bsgo", "hits.fq", "--outputdirectory", dir.getPath(),
        "--quiet").contains("completed!"));
    // Each kept entry's four lines come out unchanged.
    assertEquals("@r2\nGG\n+\n@h\n@r3 b\nTT\n+\nhh\n", readGzip(new File(dir, "hits.fq.gz")));
  }
}
