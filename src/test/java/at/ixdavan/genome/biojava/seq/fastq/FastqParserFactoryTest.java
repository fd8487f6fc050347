/*
 * Checks how FastqParserFactory.determineFastqFormat chooses an encoding from the quality
 * characters of a plain or gzip file. The choice is read back by parsing a dummy entry with the
 * returned parser and asking for its encoding.
 */
package at.ixdavan.genome.biojava.seq.fastq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import at.ixdavan.genome.biojava.exception.GenericEntryReaderException;
import at.ixdavan.genome.biojava.seq.fastq.FastqSequence.Encoding;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FastqParserFactoryTest
{
  @Rule
  public TemporaryFolder tmp_ = new TemporaryFolder();

  private Encoding detect(String qualities, boolean gzip) throws Exception
  {
    File file = tmp_.newFile();
    OutputStream out = gzip ? new GZIPOutputStream(new FileOutputStream(file)) : new FileOutputStream(file);
    for (String quality : qualities.split(" "))
      out.write(("@r\n" + quality.replaceAll(".", "A") + "\n+\n" + quality + "\n").getBytes("ISO-8859-1"));
    out.close();
    return FastqParserFactory.determineFastqFormat(file).parseEntry("@r\nA\n+\nA\n", true).getEncoding();
  }

  @Test
  public void tellsEncodingsApartByLowestQuality() throws Exception
  {
    // Lowest qualities: '@' (64) gives ILLUMINA, ';' (59) gives SOLEXA, and ':' (58) gives SANGER,
    // the last read through gzip.
    assertEquals(Encoding.ILLUMINA, detect("hhh @Bh", false));
    assertEquals(Encoding.SOLEXA, detect("hhh @;h", false));
    assertEquals(Encoding.SANGER, detect("II; I:I", true));

    for (String bad : new String[] { "\u007fII", "" })
    {
      try
      {
        detect(bad, false);
        fail();
      }
      catch (GenericEntryReaderException e)
      {
        assertEquals(true, e.getMessage().startsWith("Unknown fastq quality encoding"));
      }
    }
  }
}
