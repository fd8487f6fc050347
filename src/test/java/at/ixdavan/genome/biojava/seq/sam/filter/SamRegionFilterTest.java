/*
 * Checks SamRegionFilter, which reads regions from a BED file and decides per SAM record whether
 * filterOut drops it. A record passes when it overlaps a region; with the second argument true it
 * must also lie on the region's strand, and a region without a strand takes either. In the form
 * with a writer and the SAM file, a record whose read name also passed elsewhere is kept too, and
 * those extra records go to the writer. Malformed BED lines raise BedEntryException naming the
 * line and the file.
 */
package at.ixdavan.genome.biojava.seq.sam.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import at.ixdavan.genome.biojava.exception.BedEntryException;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.sf.samtools.SAMFileWriter;
import net.sf.samtools.SAMFileWriterFactory;
import net.sf.samtools.SAMRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SamRegionFilterTest
{
  @Rule
  public TemporaryFolder tmp_ = new TemporaryFolder();

  private File bed(String text) throws Exception
  {
    // Always r.bed in the temporary root, so the expected error message can spell out the path.
    return Files.write(new File(tmp_.getRoot(), "r.bed").toPath(), text.getBytes()).toFile();
  }

  private List<String> passed(SamRegionFilter filter, File sam) throws Exception
  {
    List<String> passed = new ArrayList<String>();
    for (SAMRecord record : SamTestFiles.read(sam))
    {
      if (!filter.filterOut(record))
        passed.add(record.getReadName() + "@" + record.getReferenceName());
    }
    // The filter is closed after all records, and altered.bam is read only afterwards.
    filter.close();
    return passed;
  }

  @Test
  public void keepsReadsOverlappingBedRegionsOnTheirStrandOrWithTheirMate() throws Exception
  {
    // chr1 region covers positions 100..110 (1-based) on +, chr2 1..50 on any strand
    File bed = bed("track name=t\nchr1\t99\t110\tr\t0\t+\nchr2\t0\t50\n");
    // a covers 90..99 and misses; b covers 91..100 on +; c is reverse at 110..119; d starts after
    // the end; e is reverse at chr2 41..50; the second b lies far outside; u is unmapped.
    File sam = SamTestFiles.write(tmp_.getRoot(), "a 0 chr1 90 0 10M", "b 0 chr1 91 0 10M", "c 16 chr1 110 0 10M",
        "d 0 chr1 111 0 10M", "e 16 chr2 41 0 10M", "b 16 chr2 400 0 10M", "u 4 * 0 0 *");

    assertEquals("[b@chr1, c@chr1, e@chr2]", passed(new SamRegionFilter(bed, false, null, null, null), sam).toString());
    // With strand matching on, c is dropped, because it is reverse while the chr1 region is +.
    assertEquals("[b@chr1, e@chr2]", passed(new SamRegionFilter(bed, true, null, null, null), sam).toString());

    File altered = new File(tmp_.getRoot(), "altered.bam");
    SAMFileWriter writer = new SAMFileWriterFactory().makeBAMWriter(SamTestFiles.read(sam).get(0).getHeader(), false, altered);
    // b@chr2 now passes because read name b passed on chr1, and it is the only record written to
    // altered.bam.
    assertEquals("[b@chr1, c@chr1, e@chr2, b@chr2]", passed(new SamRegionFilter(bed, false, null, writer, null, sam), sam).toString());
    assertEquals("[b@chr2]", SamTestFiles.names(altered));
  }

  @Test
  public void malformedBedLinesAreRejected() throws Exception
  {
    // A non-numeric start, a start after the end, and a negative start.
    for (String line : new String[] { "chr1\tx\t10", "chr1\t20\t10", "chr1\t-1\t10" })
    {
      try
      {
        new SamRegionFilter(bed("# regions\n" + line + "\n"), false, null, null, null);
        fail(line);
      }
      catch (BedEntryException e)
      {
        assertEquals("Invalid bed entry in line 2 of " + tmp_.getRoot() + "/r.bed: " + line, e.getMessage());
      }
    }
  }
}
