package at.ixdavan.genome.biojava.io;

import at.ixdavan.genome.biojava.exception.GenericEntryReaderException;
import at.ixdavan.genome.biojava.seq.fasta.FastaFormatDefinition;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a file entry by entry; an entry starts at a line the format definition marks as entry
 * start and runs to the next one. Lines before the first entry (e.g. '#' comments) are skipped.
 *
 * @param <T> the type the entries are parsed into
 */
public class GenericEntryReader<T>
{
  protected BufferedReader reader_;
  protected GenericEntryParserInterface<T> parser_;
  private FastaFormatDefinition format_;
  /**
   * The entry-start line read past the end of the previous entry, held for the next call. It is
   * null at the end of the input.
   */
  private String pending_line_;
  private boolean started_ = false;
  /**
   * The sum of the lengths of all lines read so far. It is a byte position because each char
   * stands for one byte.
   */
  protected long offset_ = 0;

  public GenericEntryReader(File file, GenericEntryParserInterface<T> parser) throws IOException, GenericEntryReaderException
  {
    this(new FileInputStream(file), parser);
  }

  public GenericEntryReader(InputStream input, GenericEntryParserInterface<T> parser) throws IOException, GenericEntryReaderException
  {
    this(input, new FastaFormatDefinition());
    parser_ = parser;
  }

  /**
   * Reader without parser: only {@link #next()} can be used.
   */
  public GenericEntryReader(InputStream input, FastaFormatDefinition format)
  {
    // ISO-8859-1 maps each byte to one char, so offsets count bytes
    reader_ = new BufferedReader(new InputStreamReader(input, java.nio.charset.StandardCharsets.ISO_8859_1));
    format_ = format;
  }

  /**
   * @return the next entry, null at the end of the input
   */
  public GenericEntry next() throws IOException, GenericEntryReaderException
  {
    if (!started_)
    {
      // Leading lines are skipped only once, but their lengths still count toward the offset.
      while ((pending_line_ = readLine()) != null && !format_.isEntryStart(pending_line_))
      {
        offset_ += pending_line_.length();
      }
      started_ = true;
    }

    // Also null for input that has no entry-start line at all.
    if (pending_line_ == null)
      return null;

    long start = offset_;
    StringBuilder content = new StringBuilder();
    // The first line is the pending entry start. Lines are added until the next start, which is
    // kept for the next call. Example: ">a\n" then "ACGT\n" give an entry at offset 0 of length 8,
    // and the next entry starts at 8.
    do
    {
      content.append(pending_line_);
      offset_ += pending_line_.length();
    }
    while ((pending_line_ = readLine()) != null && !format_.isEntryStart(pending_line_));

    return new GenericEntry(content.toString(), start);
  }

  /**
   * @return the next entry parsed with the reader's parser, null at the end of the input
   */
  public T nextParsedEntry() throws IOException, GenericEntryReaderException
  {
    GenericEntry entry = next();

    if (entry == null)
      return null;

    return parser_.parseEntry(entry.getContent(), true);
  }

  public void close() throws IOException
  {
    reader_.close();
  }

  /**
   * @return the next line with its terminator, null at the end of the input
   */
  protected String readLine() throws IOException
  {
    StringBuilder line = new StringBuilder();
    int c;

    while ((c = reader_.read()) != -1)
    {
      // The terminator stays in the line, "\r\n" included, so the lengths add up to file
      // positions.
      line.append((char) c);
      if (c == '\n')
        break;
    }

    // A final line without a terminator is still returned. null comes only when nothing was read.
    return line.length() == 0 ? null : line.toString();
  }
}
