package at.ixdavan.genome.biojava.db.processor.indexer;

import at.ixdavan.genome.biojava.db.DatabaseDefinitionInterface;
import at.ixdavan.genome.biojava.db.processor.ProcessorInterface;
import at.ixdavan.genome.biojava.db.repository.DatabaseRepositoryInterface;
import at.ixdavan.genome.biojava.exception.ParsingException;
import at.ixdavan.genome.biojava.exception.ProcessingException;
import at.ixdavan.genome.biojava.io.IndexedStore;
import at.ixdavan.genome.biojava.seq.fasta.FastaSequence;
import at.ixdavan.genome.biojava.seq.fasta.GenericDatabaseFastaParser;
import at.ixdavan.genome.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Indexes each fasta file F of a database into F.idx, keyed by the accessions the database's
 * parsing rules give.
 */
public class FastaIndexer implements ProcessorInterface
{
	/**
	 * The name a FastaIndexer processor must be defined under.
	 */
	public static final String PROCESSOR_STRING = "FastaIndexer";

	public void process(DatabaseRepositoryInterface repository, DatabaseDefinitionInterface database) throws ProcessingException
	{
		// One parser, built from the database's parsing rules, serves every file.
		GenericDatabaseFastaParser parser = new GenericDatabaseFastaParser(database);
		for (File file : database.getAllDatabaseFiles())
		{
			try
			{
				// Each file gets its own index beside it; a parse error stops the loop, so indexes
				// of earlier files stay written.
				new IndexedStore<FastaSequence>(getIndexPath(file), parser).createIndex(file.getPath(), false);
			}
			catch (ParsingException e)
			{
				// Only the message is carried over; the ParsingException itself is not kept as the
				// cause.
				throw new ProcessingException(e.getMessage());
			}
		}
	}

	public String[] getAllProcessorOutputFiles(DatabaseRepositoryInterface repository, DatabaseDefinitionInterface database)
	{
		String[] indexes = new String[database.getAllDatabaseFiles().size()];
		for (int i = 0; i < indexes.length; i++)
		{
			// Same order as getAllDatabaseFiles, so entry i is the index of file i.
			indexes[i] = getIndexPath(database.getAllDatabaseFiles().get(i));
		}
		return indexes;
	}

	/**
	 * @return the number of index records of all files
	 */
	public long getAmountOfEntries(DatabaseRepositoryInterface repository, DatabaseDefinitionInterface database) throws ProcessingException
	{
		long entries = 0;
		for (String index : getAllProcessorOutputFiles(repository, database))
		{
			try
			{
				// records hold tabs, the source path line before them does not
				entries += FileUtils.countEntries(new File(index), "\t");
			}
			catch (IOException e)
			{
				throw new ProcessingException("can't read index " + index + ": " + e.getMessage());
			}
		}
		return entries;
	}

	private static String getIndexPath(File file)
	{
		// Absolute path plus ".idx", e.g. /data/uniprot.fasta gives /data/uniprot.fasta.idx.
		return file.getAbsolutePath() + ".idx";
	}
}
