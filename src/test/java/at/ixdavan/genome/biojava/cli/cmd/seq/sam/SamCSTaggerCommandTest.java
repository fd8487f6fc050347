/*
 * Runs seqsamCStagger and checks that each record gets CS and CQ attributes from the csfasta and
 * qual entries whose names match the record's name.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq.sam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.ixdavan.genome.biojava.cli.CommandTester;
import at.ixdavan.genome.biojava.cli.cmd.SequenceUtilityCLP;
import at.ixdavan.genome.biojava.seq.sam.filter.SamTestFiles;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.sf.samtools.SAMRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SamCSTaggerCommandTest
{
  @Rule
  public TemporaryFolder tmp_ = new TemporaryFolder();

  private String write(String name, String text) throws Exception
  {
    return Files.write(new File(tmp_.getRoot(), name).toPath(), text.getBytes()).toString();
  }

  @Test
  public void tagsReadsWithColourSequenceAndQualities() throws Exception
  {
    File dir = tmp_.getRoot();
    File sam = SamTestFiles.write(dir, "run:1_2_3 0 chr1 100 60 10M", "run:1_2_4 16 chr1 200 60 10M");
    // The csfasta lists 1_2_4 before 1_2_3, yet each record gets its own entry, so entries are
    // matched by name, not by order.
    String cs = write("r_F3.csfasta", "# Title: r\n>1_2_4_F3\nG3210\n>1_2_3_F3\nT0123\n");
    String qual = write("r_F3_QV.qual", "# Title: r\n>1_2_3_F3\n10 20\n-1 30\n>1_2_4_F3\n0 1 2 3\n");
    assertTrue(CommandTester.runProgram(new SequenceUtilityCLP(), "-c", "seqsamCStagger", "-cs", cs, "-qual", qual, "-sam", sam.getPath(), "-o",
        "tagged.bam", "--outputdirectory", dir.getPath()).contains("completed!"));

    List<SAMRecord> records = SamTestFiles.read(new File(dir, "tagged.bam"));
    // Qualities 10 20 -1 30 become '+5!?' at offset 33; -1 gives '!', the same as 0.
    assertEquals("T0123 +5!?", records.get(0).getAttribute("CS") + " " + records.get(0).getAttribute("CQ"));
    // The reverse-strand record (flag 16) keeps CS exactly as the csfasta gives it.
    assertEquals("G3210 !\"#$", records.get(1).getAttribute("CS") + " " + records.get(1).getAttribute("CQ"));
  }
}
