package at.ixdavan.genome.biojava.cli.cmd.seq.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.ixdavan.genome.biojava.seq.fasta.FastaSequence;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Roche454QualityFilterTest
{
  @Rule
  public TemporaryFolder tmp_ = new TemporaryFolder();

  /**
   * The read length need not match the number of quality values: C has three and A four, yet each
   * read here has two bases.
   */
  private FastaSequence read(String id)
  {
    return new FastaSequence(id + " length=2", "AC", id);
  }

  @Test
  public void meanQualityAtLeastMinimumPasses() throws Exception
  {
    File qual = new File(tmp_.getRoot(), "r.qual");
    // the values of A stand on two lines: joined without a space its mean would be far above 30
    Files.write(qual.toPath(), (">A length=4 xy=1_2 region=1 run=R1\n30 30\n30 30\n"
        + ">C length=3 xy=1_4 region=1 run=R1\n20 19 21\n").getBytes("UTF-8"));
    Roche454QualityFilter filter = new Roche454QualityFilter(20, qual, new ByteArrayOutputStream(), true, true);

    assertTrue(filter.accept(read("C"))); // mean exactly 20
    assertFalse(filter.accept(read("X"))); // not in the quality file: dropped
    filter.close();

    // A's mean is exactly 30, under the minimum of 30.5, so A is dropped.
    filter = new Roche454QualityFilter(30.5, qual, new ByteArrayOutputStream(), false, true);
    assertFalse(filter.accept(read("A")));
  }
}
