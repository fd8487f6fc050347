/*
 * Finds the database's processor definition whose name equals the fasta indexer's processor string
 * and builds a processor from it through ProcessorFactory. It also reads a plain id list from a
 * text file, one id per line. Both steps report failure as RepositoryManagementException, which is
 * the type FastaSearch handles.
 */
package at.ixdavan.genome.biojava.db.accessor;

import at.ixdavan.genome.biojava.db.DatabaseDefinitionInterface;
import at.ixdavan.genome.biojava.db.processor.ProcessorFactory;
import at.ixdavan.genome.biojava.db.processor.ProcessorInterface;
import at.ixdavan.genome.biojava.db.processor.definition.JavaProcessorDefinition;
import at.ixdavan.genome.biojava.db.processor.definition.ProcessorDefinitionInterface;
import at.ixdavan.genome.biojava.db.processor.indexer.FastaIndexer;
import at.ixdavan.genome.biojava.db.repository.DatabaseRepositoryInterface;
import at.ixdavan.genome.biojava.exception.ProcessorCreationException;
import at.ixdavan.genome.biojava.exception.RepositoryManagementException;
import at.ixdavan.genome.util.BufferedRAFReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class FastaAccessor
{


	public FastaAccessor()
	{
	}

	public static ProcessorInterface createFastaIndexerProcessorInstance(DatabaseRepositoryInterface repository, DatabaseDefinitionInterface databasedefinition) throws RepositoryManagementException
	{
		ArrayList<ProcessorDefinitionInterface>  processor_definitions= databasedefinition.getAllDatabaseProcessorDefinitions();

		JavaProcessorDefinition fastaindexer_processor_definition=null;						
						
		for(ProcessorDefinitionInterface processor_definition: processor_definitions)
		{
			// Logs every name compared to stderr, so three definitions with no match print three
			// lines.
			System.err.println("FastaIndexer: "+FastaIndexer.PROCESSOR_STRING+" "+processor_definition.getName());
			// compareTo returns 0 only for identical, case-sensitive strings; the first match in
			// list order wins.
			if (FastaIndexer.PROCESSOR_STRING.compareTo(processor_definition.getName()) == 0)
			{
				// The matching definition must be a JavaProcessorDefinition; any other type with
				// that name fails here with a ClassCastException.
				fastaindexer_processor_definition = (JavaProcessorDefinition)processor_definition;
				break;
			}
			fastaindexer_processor_definition=null;
		}
		
		// Reached with null when the list is empty or no name matched.
		if (fastaindexer_processor_definition == null)
		{
			throw new RepositoryManagementException("Database "+databasedefinition.getDisplayName()+" has no "+FastaIndexer.PROCESSOR_STRING+" processor defined!!");
		}

		ProcessorInterface processor=null;		
		try
		{
			processor = ProcessorFactory.getInstance(fastaindexer_processor_definition);
		}
		catch (ProcessorCreationException e)
		{
			// The factory's exception is printed only; the thrown one carries just the definition
			// and database text.
			e.printStackTrace();
			throw new RepositoryManagementException("Error while instantiating processor "+fastaindexer_processor_definition+" for database "+databasedefinition+" from definition");
		}
		
		return processor;
	}



    /**
     * reads all ids from a file and puts them into an arraylist 
     * 
     * @param inputfile_name
     * @return the ids, one per line of the file
     * @throws RepositoryManagementException
     */
    protected ArrayList<String> readIdsFromFile(String inputfile_name) throws RepositoryManagementException
    {
    	ArrayList<String> ids = new ArrayList<String>();
    	
    	
    	// A null file name is allowed and yields an empty list.
    	if(inputfile_name!=null)
    	{
    		File inputfile = new File(inputfile_name);
        	// Rejects a missing path, a directory or an unreadable file before any reading starts.
        	if (inputfile==null || !inputfile.isFile() || !inputfile.canRead())
        	{
        		throw new RepositoryManagementException("Specified Inputfile "+inputfile_name+" invalid!!!");
        	}
        	//put all the IDs into a list
        	try
        	{
        		
        		BufferedRAFReader inputfile_reader = new BufferedRAFReader(new InputStreamReader(new FileInputStream(inputfile)));
        		String line = null;
        		// Lines are kept as read, in file order: blank lines and repeats are added too, so
        		// lines A, empty, A give three entries.
        		while ( ( line = inputfile_reader.readLine() ) != null )
        		{
        			ids.add(line);
        		}
        		inputfile_reader.close();
        	}
        	catch (FileNotFoundException e)
    		{
    			// Can still occur if the file disappears between the check above and opening it.
    			throw new RepositoryManagementException("Error reading "+inputfile_name+" invalid!!! Cause:"+e.getMessage());
    		} catch (IOException e)
    		{
    			throw new RepositoryManagementException("Error reading "+inputfile_name+" invalid!!! Cause:"+e.getMessage());
    		}
    	}

    	return ids;
    }

}
