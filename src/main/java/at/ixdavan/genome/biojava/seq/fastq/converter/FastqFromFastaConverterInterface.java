package at.ixdavan.genome.biojava.seq.fastq.converter;

import at.ixdavan.genome.biojava.exception.GenericEntryReaderException;
import at.ixdavan.genome.biojava.io.GenericEntryReader;
import at.ixdavan.genome.biojava.seq.fasta.FastaSequence;
import at.ixdavan.genome.biojava.seq.fastq.writer.FastqSequenceOutputStream;

import java.io.IOException;

/**
 * Joins a fasta file and its quality file into fastq entries.
 */
public interface FastqFromFastaConverterInterface
{
  /**
   * Writes one fastq entry per pair of sequence and quality entries; closes neither readers nor output.
   *
   * @throws GenericEntryReaderException if the two files' entries do not pair up
   */
  public void convert(GenericEntryReader<FastaSequence> seq_reader, GenericEntryReader<FastaSequence> qual_reader, FastqSequenceOutputStream output) throws IOException, GenericEntryReaderException;
}
