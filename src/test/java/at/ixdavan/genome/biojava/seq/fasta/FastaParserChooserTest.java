/*
 * Checks that FastaParserChooser.determineFastaFormat returns null, not a parser, for a file
 * holding only sequence text with no '>' header line.
 */
package at.ixdavan.genome.biojava.seq.fasta;

import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FastaParserChooserTest
{
  @Rule
  public TemporaryFolder tmp_ = new TemporaryFolder();

  /**
   * Writes the text to a fresh temporary file and lets the chooser inspect that file.
   */
  private GenericFastaParser choose(String text) throws Exception
  {
    File file = tmp_.newFile();
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    return FastaParserChooser.determineFastaFormat(file);
  }

  @Test
  public void fileWithoutHeaderHasNoParser() throws Exception
  {
    assertNull(choose("ACGT\n"));
  }
}
