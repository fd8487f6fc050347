package at.ixdavan.genome.biojava.seq.io;

import at.ixdavan.genome.biojava.exception.GenericEntryReaderException;
import at.ixdavan.genome.biojava.io.GenericEntryReader;
import at.ixdavan.genome.biojava.seq.fasta.FastaSequence;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Copies the entries of a sequence file whose accession or whole header is listed in an id file.
 *
 * @param <T> the sequence type
 */
public class BioSequenceGrep<T extends FastaSequence>
{
  private GenericEntryReader<T> reader_;
  private File sequence_file_;
  private boolean quiet_;

  /**
   * @param reader reader of the sequence file, with parser
   * @param sequence_file the file the reader reads, named in the summary
   * @param quiet if false progress dots and a summary are printed
   */
  public BioSequenceGrep(GenericEntryReader<T> reader, File sequence_file, boolean quiet)
  {
    reader_ = reader;
    sequence_file_ = sequence_file;
    quiet_ = quiet;
  }

  /**
   * Writes the matching entries in file order; closes the reader and the output.
   *
   * @param id_file one accession or header per line, a leading '@' or '>' is ignored
   */
  public void grep(File id_file, BioSequenceOutputStream<T> output) throws IOException, GenericEntryReaderException
  {
    Set<String> ids = new HashSet<String>();
    BufferedReader id_reader = new BufferedReader(new FileReader(id_file));
    long entries = 0;
    long found = 0;

    try
    {
      String line;
      while ((line = id_reader.readLine()) != null)
      {
        if (line.trim().length() > 0)
          ids.add(line.trim().replaceFirst("^[@>]", ""));
      }

      T sequence;
      while ((sequence = reader_.nextParsedEntry()) != null)
      {
        // Headers are stored without their '@' or '>', matching the stripped ids.
        if (ids.contains(sequence.getAccession()) || ids.contains(sequence.getHeader()))
        {
          output.write(sequence);
          found++;
        }

        // The counter advances only when not quiet, the only case in which it is printed.
        if (!quiet_ && entries++ % 10000 == 0)
          System.out.print(".");
      }
    }
    finally
    {
      // All three are closed even if reading fails.
      id_reader.close();
      reader_.close();
      output.close();
    }

    if (!quiet_)
      System.out.println("\t" + found + " of " + entries + " entries of " + sequence_file_ + " written");
  }
}
