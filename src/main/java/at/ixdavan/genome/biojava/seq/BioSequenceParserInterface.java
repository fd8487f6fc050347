package at.ixdavan.genome.biojava.seq;

import at.ixdavan.genome.biojava.io.GenericEntryParserInterface;

/**
 * Parser of biological sequence entries, e.g. fasta or fastq entries.
 *
 * @param <T> the sequence type
 */
public interface BioSequenceParserInterface<T> extends GenericEntryParserInterface<T>
{
}
