package at.ixdavan.genome.biojava.seq.fastq.converter;

import at.ixdavan.genome.biojava.exception.GenericEntryReaderException;
import at.ixdavan.genome.biojava.io.GenericEntry;
import at.ixdavan.genome.biojava.io.GenericEntryReader;
import at.ixdavan.genome.biojava.seq.fasta.FastaSequence;
import at.ixdavan.genome.biojava.seq.fasta.GenericFastaParser;
import at.ixdavan.genome.biojava.seq.fastq.FastqSequence;
import at.ixdavan.genome.biojava.seq.fastq.writer.FastqSequenceOutputStream;
import at.ixdavan.genome.util.QualityStringUtil;

import java.io.IOException;

/**
 * Pairs the entries of a fasta file and of its numeric quality file in file order; paired entries
 * must have the same accession and as many quality values as residues. The qualities are written
 * as Sanger characters.
 */
public class FastqFromFastaConverter implements FastqFromFastaConverterInterface
{
  private GenericFastaParser parser_;
  private boolean quiet_;

  /**
   * @param parser parses the entries of both files
   * @param quiet if false a dot is printed for every 10000 entries
   */
  public FastqFromFastaConverter(GenericFastaParser parser, boolean quiet)
  {
    parser_ = parser;
    quiet_ = quiet;
  }

  public void convert(GenericEntryReader<FastaSequence> seq_reader, GenericEntryReader<FastaSequence> qual_reader, FastqSequenceOutputStream output) throws IOException, GenericEntryReaderException
  {
    GenericEntry seq_entry;
    GenericEntry qual_entry;
    long entries = 0;

    // '|' so that both readers advance in every round
    while ((seq_entry = seq_reader.next()) != null | (qual_entry = qual_reader.next()) != null)
    {
      // One file ran out of entries before the other.
      if (seq_entry == null || qual_entry == null)
        throw new GenericEntryReaderException("sequence and quality file hold different numbers of entries");

      FastaSequence sequence = parser_.parseEntry(seq_entry.getContent(), true);
      // Both files go through the same parser, so their accessions are extracted alike.
      FastaSequence qualities = parser_.parseEntry(qual_entry.getContent(), true);
      String quality = QualityStringUtil.fromNumberStringToPhredString(qualities.getSequence());

      // Compared after conversion, one character per quality value, so the length must equal the
      // residue count.
      if (!sequence.getAccession().equals(qualities.getAccession()) || sequence.getSequence().length() != quality.length())
        throw new GenericEntryReaderException("quality entry " + qualities.getAccession() + " does not match sequence entry " + sequence.getAccession());

      output.write(new FastqSequence(sequence.getHeader(), sequence.getSequence(), sequence.getAccession(), quality, FastqSequence.Encoding.SANGER));

      // The counter advances only when not quiet; a dot is printed at entries 1, 10001, 20001 and
      // so on.
      if (!quiet_ && entries++ % 10000 == 0)
        System.out.print(".");
    }
  }
}
