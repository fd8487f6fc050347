package at.ixdavan.genome.biojava.seq.fastq;

import at.ixdavan.genome.biojava.exception.GenericEntryReaderException;
import at.ixdavan.genome.biojava.seq.BioSequenceParserInterface;

/**
 * Parses the four lines of a fastq entry ('@' and header, sequence, '+' line, qualities) whose
 * qualities have the given encoding. The accession is the header up to the first blank.
 */
public class GenericFastqParser implements BioSequenceParserInterface<FastqSequence>
{
  private FastqSequence.Encoding encoding_;

  public GenericFastqParser(FastqSequence.Encoding encoding)
  {
    encoding_ = encoding;
  }

  public FastqSequence parseEntry(String content, boolean parse_sequence) throws GenericEntryReaderException
  {
    // Limit -1 keeps trailing empty strings, so an entry with empty sequence and quality lines
    // still has four lines.
    String[] lines = content.split("\r?\n", -1);

    // Lines past the fourth are not checked.
    if (lines.length < 4 || !lines[0].startsWith("@") || !lines[2].startsWith("+") || lines[1].length() != lines[3].length())
      throw new GenericEntryReaderException("invalid fastq entry: " + content);

    String header = lines[0].substring(1);
    String accession = header.split("\\s", 2)[0];

    // Header and accession only; sequence and qualities stay null.
    if (!parse_sequence)
      return new FastqSequence(header, null, accession, null, encoding_);

    return new FastqSequence(header, lines[1], accession, lines[3], encoding_);
  }
}
