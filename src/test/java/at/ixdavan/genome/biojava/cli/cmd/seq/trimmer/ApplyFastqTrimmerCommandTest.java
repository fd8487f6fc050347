/*
 * Runs seqfqtrimmer with quality and length trimming and checks the trimmed output, each step's
 * trace and the length step's log.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq.trimmer;

import static at.ixdavan.genome.biojava.cli.CommandTester.readGzip;
import static at.ixdavan.genome.biojava.cli.CommandTester.runProgram;
import static at.ixdavan.genome.biojava.cli.CommandTester.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.ixdavan.genome.biojava.cli.cmd.SequenceUtilityCLP;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApplyFastqTrimmerCommandTest
{
  @Rule
  public TemporaryFolder tmp_ = new TemporaryFolder();

  @Test
  public void trimsQualityTailAndLengthWithTraces() throws Exception
  {
    File dir = tmp_.getRoot();
    // r1 ends in two 'B' qualities after four 'h'; r2 is only three bases long and starts with a
    // '@' quality.
    String in = write(dir, "in.fq", "@r1\nACGTAC\n+\nhhhhBB\n@r2\nACG\n+\n@hh\n");
    assertTrue(runProgram(new SequenceUtilityCLP(), "-c", "seqfqtrimmer", "-fti", in, "-fto", "out.fq", "-ftq", "2", "-ftl", "3", "-fttp", "tr",
        "--outputdirectory", dir.getPath(), "--quiet").contains("completed!"));

    // r1 loses its 'B' tail to become ACGT, then -ftl 3 cuts it to ACG; r2 is already three bases
    // long and comes through unchanged.
    assertEquals("@r1\nACG\n+\nhhh\n@r2\nACG\n+\n@hh\n", readGzip(new File(dir, "out.fq.gz")));
    assertEquals("@r1\nACGTAC\n+\nhhhhBB\n", readGzip(new File(dir, "tr_nt_trimmed.fq.gz")));
    // Each trace holds the read as it entered that step, named with the -fttp prefix: the original
    // read for the quality step and ACGT for the length step. The log counts 2 sequences and 1
    // trimmed.
    assertEquals("@r1\nACGT\n+\nhhhh\n", readGzip(new File(dir, "tr_len_trimmed.fq.gz")));
    assertEquals("sequences\t2\ntrimmed\t1\n", new String(Files.readAllBytes(new File(dir, "tr_len_trimmed.log").toPath())));
  }
}
