package at.ixdavan.genome.biojava.seq.fasta;

import at.ixdavan.genome.biojava.exception.GenericEntryReaderException;
import at.ixdavan.genome.biojava.seq.BioSequenceParserInterface;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses fasta entries; the header and the accession are the first groups of two regular
 * expressions found in the header line (the line with its '>'), e.g. ">(.*)" takes the whole line.
 * Sequence lines are joined without separator; lines of numbers (quality files) with one space.
 */
public class GenericFastaParser implements BioSequenceParserInterface<FastaSequence>
{
  /**
   * Matches a line starting with an integer, possibly negative, followed by whitespace or line
   * end, e.g. "20 18" or "-1".
   */
  private static final Pattern NUMBERS = Pattern.compile("\\s*-?\\d+(\\s|$)");
  private Pattern header_pattern_;
  private Pattern accession_pattern_;

  public GenericFastaParser(String header_pattern, String accession_pattern)
  {
    header_pattern_ = Pattern.compile(header_pattern);
    accession_pattern_ = Pattern.compile(accession_pattern);
  }

  public FastaSequence parseEntry(String content, boolean parse_sequence) throws GenericEntryReaderException
  {
    // Empty content still yields one element, whose header match then fails.
    String[] lines = content.split("\r?\n");
    String header = find(header_pattern_, lines[0]);
    String accession = find(accession_pattern_, lines[0]);
    String sequence = null;

    if (parse_sequence)
    {
      StringBuilder builder = new StringBuilder();
      // quality values are numbers and must stay apart across line breaks
      String separator = lines.length > 1 && NUMBERS.matcher(lines[1]).lookingAt() ? " " : "";
      // Only the first sequence line decides the separator, e.g. "ACGT","GG" give "ACGTGG"; "20
      // 18","-1 5" give "20 18 -1 5".
      for (int i = 1; i < lines.length; i++)
      {
        String line = lines[i].trim();
        if (line.length() == 0)
          continue;
        if (builder.length() > 0)
          builder.append(separator);
        builder.append(line);
      }
      sequence = builder.toString();
    }

    return new FastaSequence(header, sequence, accession);
  }

  /**
   * @return the layout of the entries this parser reads
   */
  public FastaFormatDefinition getFormatDefinition()
  {
    return new FastaFormatDefinition();
  }

  private String find(Pattern pattern, String header_line) throws GenericEntryReaderException
  {
    Matcher matcher = pattern.matcher(header_line);

    if (!matcher.find())
      throw new GenericEntryReaderException("header " + header_line + " does not match " + pattern.pattern());

    // A pattern without groups yields the whole match.
    return matcher.groupCount() > 0 ? matcher.group(1) : matcher.group();
  }
}
