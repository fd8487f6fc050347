package at.ixdavan.genome.biojava.seq.fasta.reader;

import at.ixdavan.genome.biojava.io.GenericEntryReader;
import at.ixdavan.genome.biojava.seq.fasta.FastaFormatDefinition;
import at.ixdavan.genome.biojava.seq.fasta.FastaSequence;

import java.io.InputStream;

/**
 * Reads the raw entries of a fasta stream; close() closes the stream.
 */
public class GenericFastaInputStreamReader extends GenericEntryReader<FastaSequence>
{
  /**
   * The format decides where one entry ends and the next begins; here at '>' lines.
   */
  public GenericFastaInputStreamReader(InputStream input, FastaFormatDefinition format)
  {
    super(input, format);
  }
}
