package at.ixdavan.genome.biojava.db.repository;

import at.ixdavan.genome.biojava.db.repository.flatfiles.FlatFileDatabaseRepository;
import at.ixdavan.genome.biojava.exception.RepositoryManagementException;

/**
 * Opens repositories.
 */
public class DatabaseRepositoryFactory
{
	/**
	 * @return the flat-file repository in the directory, which need not be initialized yet
	 */
	public static DatabaseRepositoryInterface getInstance(String repository_path) throws RepositoryManagementException
	{
		// Only null is rejected here; every other path is handed on to FlatFileDatabaseRepository
		// unchecked.
		if (repository_path == null) throw new RepositoryManagementException("no repository specified");
		return new FlatFileDatabaseRepository(repository_path);
	}
}
