package at.ixdavan.genome.biojava.seq.fastq.reader;

import at.ixdavan.genome.biojava.exception.GenericEntryReaderException;
import at.ixdavan.genome.biojava.io.GenericEntry;
import at.ixdavan.genome.biojava.io.GenericEntryReader;
import at.ixdavan.genome.biojava.seq.fastq.FastqSequence;
import at.ixdavan.genome.biojava.seq.fastq.GenericFastqParser;
import at.ixdavan.genome.biojava.seq.fastq.SimpleFastqParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads fastq files, plain or gzipped, as entries of four lines each; a quality line may start
 * with '@', so entries are not split at '@'. Blank lines between entries are skipped.
 */
public class FastqReader extends GenericEntryReader<FastqSequence>
{
  /**
   * Reader whose parsed entries have Sanger qualities.
   */
  public FastqReader(File file) throws IOException, GenericEntryReaderException
  {
    this(file, new SimpleFastqParser());
  }

  public FastqReader(File file, GenericFastqParser parser) throws IOException, GenericEntryReaderException
  {
    super(open(file), parser);
  }

  /**
   * @return the next entry of four lines, null at the end of the input
   * @throws GenericEntryReaderException if the input ends within an entry
   */
  @Override
  public GenericEntry next() throws IOException, GenericEntryReaderException
  {
    String line;

    // Blank lines before an entry are skipped but still advance the offset.
    while ((line = readLine()) != null && line.trim().length() == 0)
      offset_ += line.length();

    if (line == null)
      return null;

    // The entry's offset is taken after the skipped blank lines.
    long start = offset_;
    StringBuilder content = new StringBuilder(line);

    // Exactly three more lines are taken whatever they start with, since a quality line may begin
    // with '@'.
    for (int i = 1; i < 4; i++)
    {
      if ((line = readLine()) == null)
        throw new GenericEntryReaderException("incomplete fastq entry at offset " + start);
      content.append(line);
    }

    offset_ += content.length();
    return new GenericEntry(content.toString(), start);
  }

  /**
   * @return the file's content, decompressed if it starts with the gzip magic number
   */
  private static InputStream open(File file) throws IOException
  {
    InputStream input = new BufferedInputStream(new FileInputStream(file));
    // Two bytes can be read and rewound without consuming them.
    input.mark(2);
    // read() returns 0 to 255, so 0x8b compares without sign extension; an empty file reads -1 and
    // is not gzipped.
    boolean gzipped = input.read() == 0x1f && input.read() == 0x8b;
    input.reset();

    return gzipped ? new GZIPInputStream(input) : input;
  }
}
