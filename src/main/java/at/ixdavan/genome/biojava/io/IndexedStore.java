package at.ixdavan.genome.biojava.io;

import at.ixdavan.genome.biojava.exception.GenericEntryReaderException;
import at.ixdavan.genome.biojava.exception.ParsingException;
import at.ixdavan.genome.biojava.seq.BioSequenceParserInterface;
import at.ixdavan.genome.biojava.seq.fasta.FastaSequence;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Random access to the entries of a sequence file by accession. The index file holds the path of
 * the sequence file in its first line and then one line per entry: accession, offset and length,
 * separated by tabs.
 *
 * @param <T> the type of the parsed entries
 */
public class IndexedStore<T extends FastaSequence>
{
  private String index_path_;
  private BioSequenceParserInterface<T> parser_;
  /**
   * Maps an accession to {offset, length}, both in bytes of the sequence file.
   */
  private HashMap<String, long[]> index_ = new HashMap<String, long[]>();
  private RandomAccessFile source_;

  public IndexedStore(String index_path, BioSequenceParserInterface<T> parser)
  {
    index_path_ = index_path;
    parser_ = parser;
  }

  /**
   * @return true if the index file exists
   */
  public boolean exists()
  {
    return new File(index_path_).exists();
  }

  /**
   * Writes the index of the sequence file, keyed by the accessions the parser finds.
   *
   * @param source_path the sequence file
   * @param verbose if true a dot is printed for every 10000 indexed entries
   */
  public void createIndex(String source_path, boolean verbose) throws ParsingException
  {
    try
    {
      GenericEntryReader<T> reader = new GenericEntryReader<T>(new FileInputStream(source_path), parser_);
      PrintWriter writer = new PrintWriter(new FileWriter(index_path_));
      // The path is absolute, so the index stays usable from another working directory.
      writer.println(new File(source_path).getAbsolutePath());

      GenericEntry entry;
      long entries = 0;
      while ((entry = reader.next()) != null)
      {
        // Header only, since the sequence isn't needed to get the accession.
        String accession = parser_.parseEntry(entry.getContent(), false).getAccession();
        // The length is in bytes because the reader maps one byte to one char.
        writer.println(accession + "\t" + entry.getOffset() + "\t" + entry.getContent().length());

        // The counter only advances when verbose is set. Dots appear at the 1st, 10001st, 20001st
        // entry and so on.
        if (verbose && entries++ % 10000 == 0)
          System.out.print(".");
      }

      reader.close();
      writer.close();
    }
    catch (IOException e)
    {
      throw new ParsingException("Creating index " + index_path_ + " failed: " + e.getMessage());
    }
    catch (GenericEntryReaderException e)
    {
      throw new ParsingException("Creating index " + index_path_ + " failed: " + e.getMessage());
    }
  }

  /**
   * Loads the whole index and opens the sequence file.
   */
  public void open() throws ParsingException
  {
    try
    {
      load(null);
    }
    catch (IOException e)
    {
      throw new ParsingException("Opening index " + index_path_ + " failed: " + e.getMessage());
    }
  }

  /**
   * Loads the index records of the given accessions only and opens the sequence file.
   */
  public void openRepositoryFilteredByAccessions(ArrayList<String> accessions) throws IOException
  {
    // Unlike open(), this lets an IOException pass through unwrapped.
    load(new java.util.HashSet<String>(accessions));
  }

  /**
   * @return the entry with the accession as it stands in the sequence file, null if absent
   */
  public GenericEntry getEntry(String accession) throws IOException
  {
    long[] position = index_.get(accession);

    if (position == null)
      return null;

    // A length must fit in an int to be read into one array.
    byte[] content = new byte[(int) position[1]];
    source_.seek(position[0]);
    source_.readFully(content);

    // Decoded the same way the reader decodes, so the content equals what next() returned for this
    // entry.
    return new GenericEntry(new String(content, java.nio.charset.StandardCharsets.ISO_8859_1), position[0]);
  }

  /**
   * @return the parsed entry with the accession, null if absent
   */
  public T getParsedEntry(String accession)
  {
    try
    {
      GenericEntry entry = getEntry(accession);
      return entry == null ? null : parser_.parseEntry(entry.getContent(), true);
    }
    catch (IOException e)
    {
      // Checked failures become unchecked here, so callers handle no checked exception.
      throw new IllegalStateException(e);
    }
    catch (GenericEntryReaderException e)
    {
      throw new IllegalStateException(e);
    }
  }

  public void close()
  {
    try
    {
      // Null if the store was never opened.
      if (source_ != null)
        source_.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  private void load(java.util.Set<String> accessions) throws IOException
  {
    BufferedReader reader = new BufferedReader(new FileReader(index_path_));

    try
    {
      String source_path = reader.readLine();
      String line;
      while ((line = reader.readLine()) != null)
      {
        // Accessions can't contain tabs. For a duplicate accession the last line wins.
        String[] fields = line.split("\t");
        // A null set means no filter.
        if (accessions == null || accessions.contains(fields[0]))
          index_.put(fields[0], new long[] { Long.parseLong(fields[1]), Long.parseLong(fields[2]) });
      }
      // The sequence file is opened by the path in the index's first line, not by a path from the
      // caller.
      source_ = new RandomAccessFile(source_path, "r");
    }
    finally
    {
      reader.close();
    }
  }
}
