/*
 * Checks that FastqTrimmer, given a residue and a quality threshold, removes trailing bases only
 * at the 3' end, with quality read in Illumina encoding.
 */
package at.ixdavan.genome.biojava.seq.fastq.manipulator;

import static org.junit.Assert.assertEquals;

import at.ixdavan.genome.biojava.seq.fastq.FastqSequence;
import org.junit.Test;

public class FastqTrimmerTest
{
  private static String trim(FastqTrimmer trimmer, String sequence, String quality) throws Exception
  {
    FastqSequence trimmed = trimmer.manipulate(new FastqSequence("r", sequence, "r", quality, FastqSequence.Encoding.ILLUMINA));
    return trimmed.getSequence() + " " + trimmed.getQuality();
  }

  @Test
  public void trimsOnlyThe3PrimeEnd() throws Exception
  {
    FastqTrimmer trimmer = new FastqTrimmer('N', 2, null, null);

    // residue N or quality 2 ('B') at the end go, the same inside stay
    assertEquals("NAGBC hBhhh", trim(trimmer, "NAGBCTN", "hBhhhBh"));
    // An all-N read trims to an empty sequence and quality, so only the joining space is left.
    assertEquals(" ", trim(trimmer, "NN", "hh"));
    assertEquals("AC hh", trim(trimmer, "AC", "hh"));

    // quality 0 means no quality trimming
    assertEquals("AC @@", trim(new FastqTrimmer('T', 0, null, null), "ACT", "@@h"));
  }
}
