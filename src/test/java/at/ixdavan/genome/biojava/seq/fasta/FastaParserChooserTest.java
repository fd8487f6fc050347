package at.ixdavan.genome.biojava.seq.fasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import at.ixdavan.genome.biojava.seq.fasta.parser.Roche454SequenceParser;
import at.ixdavan.genome.biojava.seq.fasta.parser.SimpleFastaSequenceParser;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FastaParserChooserTest
{
  @Rule
  public TemporaryFolder tmp_ = new TemporaryFolder();

  private GenericFastaParser choose(String text) throws Exception
  {
    File file = tmp_.newFile();
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    return FastaParserChooser.determineFastaFormat(file);
  }

  @Test
  public void chooserLooksAtFirstHeader() throws Exception
  {
    GenericFastaParser parser = choose("# comment\n>GAB1 length=8 xy=0001_0002 region=1 run=R_1\nACGTTTTG\n");
    assertEquals(Roche454SequenceParser.class, parser.getClass());
    assertEquals("GAB1", parser.parseEntry(">GAB1 length=8 xy=0001_0002 region=1 run=R_1\nAC\n", true).getAccession());
    assertEquals(SimpleFastaSequenceParser.class, choose(">s1 length=8 region=1\nAC\n>GAB1 length=8 xy=1 region=1 run=R\nAC\n").getClass());
    assertNull(choose("ACGT\n"));
  }
}
