/*
 * Runs seqsamfilter on seven records with the unmapped, duplicate, both mapping quality and proper
 * pair filters. It checks which records reach the output and which trace file and log receive each
 * rejection.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.ixdavan.genome.biojava.cli.CommandTester;
import at.ixdavan.genome.biojava.cli.cmd.SequenceUtilityCLP;
import at.ixdavan.genome.biojava.seq.sam.filter.SamTestFiles;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SamFilterCommandTest
{
  @Rule
  public TemporaryFolder tmp_ = new TemporaryFolder();

  @Test
  public void keepsPassingReadsAndTracesEachRejectToItsFilter() throws Exception
  {
    File dir = tmp_.getRoot();
    // Fields are name, flag, reference, position, mapping quality and CIGAR. Flag 99 is a proper
    // pair, 97 is paired without the proper pair bit, 1024 is a duplicate and 4 is unmapped.
    File sam = SamTestFiles.write(dir, "pp 99 chr1 100 50 10M", "lo 0 chr1 110 9 10M", "ok 0 chr1 120 10 10M",
        "hi 0 chr1 125 51 10M", "dup 1024 chr1 130 30 10M", "np 97 chr2 10 30 10M", "un 4 * 0 0 *");
    assertTrue(CommandTester.runProgram(new SequenceUtilityCLP(), "-c", "seqsamfilter", "-sfi", sam.getPath(), "-sfo", "out.bam",
        "--outputdirectory", dir.getPath(), "-sfu", "-sfd", "-sfM", "50", "-sfm", "10", "-sfpp", "-sfppf", "np.bam").contains("completed!"));

    // both mapping quality bounds are inclusive; unpaired reads pass the proper pair filter
    assertEquals("[pp@chr1, ok@chr1]", SamTestFiles.names(new File(dir, "out.bam")));
    assertEquals("[un@*]", SamTestFiles.names(new File(dir, "out_unmapped.bam")));
    assertEquals("[dup@chr1]", SamTestFiles.names(new File(dir, "out_duplicates.bam")));
    // Traces without an explicit name are named from the output with one suffix per filter; -sfppf
    // gives the proper pair trace its own name.
    assertEquals("[hi@chr1]", SamTestFiles.names(new File(dir, "out_failed_max_mq.bam")));
    assertEquals("[lo@chr1]", SamTestFiles.names(new File(dir, "out_failed_min_mq.bam")));
    assertEquals("[np@chr2]", SamTestFiles.names(new File(dir, "np.bam")));
    assertEquals("SamMappingFilter\nprocessed reads\t7\nfiltered reads\t1\n",
        new String(Files.readAllBytes(new File(dir, "out_mapped.log").toPath())));
    // The mapping filter saw all 7 reads, but the proper pair filter saw only pp, ok and np, the 3
    // left after un, dup, hi and lo were rejected ahead of it.
    assertEquals("SamProperPairedFilter\nprocessed reads\t3\nfiltered reads\t1\n",
        new String(Files.readAllBytes(new File(dir, "out_proper_paired.log").toPath())));
  }
}
