package at.ixdavan.genome.biojava.seq.fasta;

import at.ixdavan.genome.biojava.seq.fasta.parser.Roche454SequenceParser;
import at.ixdavan.genome.biojava.seq.fasta.parser.SimpleFastaSequenceParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Chooses the parser of a fasta file from its first header.
 */
public class FastaParserChooser
{
  /**
   * Anchored at the start of the header line; fields after run= are allowed.
   */
  private static final Pattern ROCHE_454 = Pattern.compile("^>\\S+\\s+length=\\d+\\s+xy=\\S+\\s+region=\\S+\\s+run=\\S+");

  /**
   * @return a {@link Roche454SequenceParser} for Roche 454 headers, a
   *         {@link SimpleFastaSequenceParser} for others, null if the file holds no header
   */
  public static GenericFastaParser determineFastaFormat(File file) throws IOException
  {
    BufferedReader reader = new BufferedReader(new FileReader(file));

    try
    {
      String line;
      // Lines before the first header are skipped, and only that header decides.
      while ((line = reader.readLine()) != null)
      {
        if (line.startsWith(">"))
          return ROCHE_454.matcher(line).find() ? new Roche454SequenceParser() : new SimpleFastaSequenceParser();
      }
      // The file holds no header line at all.
      return null;
    }
    finally
    {
      reader.close();
    }
  }
}
