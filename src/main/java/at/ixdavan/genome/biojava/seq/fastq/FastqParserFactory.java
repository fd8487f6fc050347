package at.ixdavan.genome.biojava.seq.fastq;

import at.ixdavan.genome.biojava.exception.GenericEntryReaderException;
import at.ixdavan.genome.biojava.seq.fastq.reader.FastqReader;

import java.io.File;
import java.io.IOException;

/**
 * Chooses the fastq parser matching the quality encoding of a file.
 */
public class FastqParserFactory
{
  /**
   * Number of entries whose qualities are looked at
   */
  private static final int SCANNED_ENTRIES = 10000;

  /**
   * Tells the encodings apart by the lowest quality character of the first entries: below ';'
   * only Sanger (Phred+33, from '!'), from ';' to '?' Solexa (+64 with negative scores), from '@'
   * on Illumina 1.3+ (Phred+64).
   *
   * @return a parser for the encoding found
   * @throws GenericEntryReaderException if the file holds no qualities or characters beyond '!'..'~'
   */
  public static GenericFastqParser determineFastqFormat(File file) throws IOException, GenericEntryReaderException
  {
    FastqReader reader = new FastqReader(file);
    // Start values any quality character replaces; max stays 0 if no character is seen.
    char min = Character.MAX_VALUE;
    char max = 0;

    try
    {
      FastqSequence sequence;
      // Scanning stops early once a character below ';' has proven Sanger.
      for (int i = 0; i < SCANNED_ENTRIES && min >= ';' && (sequence = reader.nextParsedEntry()) != null; i++)
      {
        for (char c : sequence.getQuality().toCharArray())
        {
          min = (char) Math.min(min, c);
          max = (char) Math.max(max, c);
        }
      }
    }
    finally
    {
      reader.close();
    }

    // max 0 means no entries or only empty quality lines.
    if (max == 0 || min < '!' || max > '~')
      throw new GenericEntryReaderException("Unknown fastq quality encoding in " + file + (max == 0 ? ": no qualities found" : ": quality characters from " + (int) min + " to " + (int) max));

    if (min < ';')
      return new SimpleFastqParser();

    // Between ';' and '?' means Solexa; the two +64 encodings differ only by enum constant.
    return new GenericFastqParser(min < '@' ? FastqSequence.Encoding.SOLEXA : FastqSequence.Encoding.ILLUMINA);
  }
}
