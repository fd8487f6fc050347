package at.ixdavan.genome.biojava.db.accessor;

import at.ixdavan.genome.biojava.db.DatabaseDefinitionInterface;
import at.ixdavan.genome.biojava.db.processor.ProcessorInterface;
import at.ixdavan.genome.biojava.db.repository.flatfiles.FlatFileDatabaseRepository;
import at.ixdavan.genome.biojava.exception.ProcessingException;
import at.ixdavan.genome.biojava.exception.RepositoryManagementException;
import at.ixdavan.genome.biojava.io.GenericEntry;
import at.ixdavan.genome.biojava.io.IndexedStore;
import at.ixdavan.genome.biojava.seq.fasta.FastaSequence;
import at.ixdavan.genome.biojava.seq.fasta.GenericDatabaseFastaParser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Command line tool that extracts FASTA entries for a list of ids from every index file of one
 * database version in a flatfile repository.
 */
public class FastaSearch extends FastaAccessor
{

    /**
     * searches a list of ids in all archives of a flatfile databases and
     * writes the complete fasta sequences found
     * 
     * @param repository_path
     * @param databasename
     * @param version
     * @param inputfile_name
     * @param outputfilename
     * @return null
     * @throws IOException
     * @throws RepositoryManagementException
     */
    public String searchFastaSequenceFromAllIds(String repository_path, String databasename, String version, String inputfile_name, String outputfilename) throws RepositoryManagementException, IOException
    {

        //open flatfile repository
    	FlatFileDatabaseRepository repository = new FlatFileDatabaseRepository(repository_path);
    	
        //check if the specified database exists in this repository
    	DatabaseDefinitionInterface databasedefinition = repository.getDatabaseDefinitionByNameAndVersion(databasename, version);
        
    	if(databasedefinition==null)
        {
        	throw new RepositoryManagementException("No database "+databasename+" with version "+version+" present in the repository!!");
        }

    	GenericDatabaseFastaParser fasta_parser = new GenericDatabaseFastaParser(databasedefinition);

    	// An empty id file, or none given, leaves the search loop below idle, and no entry is written.
    	ArrayList<String> ids = readIdsFromFile(inputfile_name);

        //get the fasta indexer processor defined for this database
    	ProcessorInterface processor = createFastaIndexerProcessorInstance(repository, databasedefinition);

    	if (processor == null)
    	{
            System.err.println("FastaIndexer Processor could not be instanciated!!");
            return null;
    	}

        if(outputfilename!=null)
        {
        	System.out.println("Searching IDS: ");
        	// emptied once here; each index file's entries are appended
        	new FileOutputStream(outputfilename).close();
        }
           
        
        String[] all_indexfiles=null;
        int i=0;
        try
        {
        	all_indexfiles = processor.getAllProcessorOutputFiles(repository, databasedefinition);
        }
        catch (ProcessingException e)
        {
        	e.printStackTrace();
        	throw new RepositoryManagementException("Error determining the fasta indexfiles of database "+databasename+" with version "+version+"!!");
        }
    
    	// Each index file is searched only for ids still missing after the earlier ones. An id
    	// present in several archives is therefore taken from the first index in the order
    	// returned, and the loop stops as soon as every id is found.
    	while (ids.size()>0 && all_indexfiles.length>0 && i<all_indexfiles.length)
    	{
    	    ids = fetchAllIdsFromIndexAndReturnTheMissing(all_indexfiles[i], outputfilename, fasta_parser, ids);
    	    
    	    i++;
    	}
    	
    	// Missing ids go to stderr. The method returns null whether or not ids are missing.
    	if (ids.size() > 0)
		{
			System.err.println("Missing IDS: ");
			for(String id: ids)
			{
				System.err.println("\t"+id);	
			}
			return null;
		}

        return null;
    }

    /**
     * Looks up every id in the index at indexpath and appends found entries to output_filepath, or
     * to stdout when that is null. Returns the ids not found, in input order, so an empty list
     * means all were found in this index.
     */
    public ArrayList<String> fetchAllIdsFromIndexAndReturnTheMissing(String indexpath,String output_filepath,GenericDatabaseFastaParser fasta_parser,ArrayList<String> ids) throws IOException
    {
    	  ArrayList<String> missing_ids = new ArrayList<String>();
    	  IndexedStore<FastaSequence> store = new IndexedStore<FastaSequence>(indexpath,fasta_parser);
          BufferedOutputStream output=null;
          GenericEntry entry;

          // This must come before the getEntry calls, so that lookups run against the store opened
          // for exactly these accessions.
          store.openRepositoryFilteredByAccessions(ids);

          if (output_filepath!=null)
          {
          	output = new BufferedOutputStream(new FileOutputStream(new File(output_filepath), true));    	   
          }
          
          for (String id : ids)
          {
        	  entry = store.getEntry(id);
	          if (entry != null)
	          {
	          	if (output_filepath != null)
	              {
	          		// Progress lines go to stdout only when a file receives the entries. Without
	          		// -o, stdout carries nothing but the entry contents.
	          		System.out.println("\t"+id+" found");
	                  // getBytes() encodes with the platform default charset.
	                  output.write(entry.getContent().getBytes());
	              }
	              else
	              {
	              	// The content is printed unchanged, with no separator added between entries.
	              	System.out.print(entry.getContent());
	              }	        	  
	          }
	          else
	          {
	        	missing_ids.add(id);
	          }              

          }

          if (output_filepath!=null)
          {
          	output.flush();
          	output.close();
          }

          store.close();
          store=null;
          
          return missing_ids;
    }

    /**
	 * main class to run the fasta extractor
	 * @param args
	 */
	public static void main(String[] args)
	{
		Options parameters = new Options();
		// The long form is --inpufile, spelled as given here. Options -i, -d, -v and -r are
		// required, and a missing one makes parse throw, which prints the usage.
		Option option = new Option("i","inpufile",true,"[filename] file with an id in each of its line");
		option.setRequired(true);
		parameters.addOption(option);
		option = new Option("o","outputfile",true,"[filename] optional for the output file");
		parameters.addOption(option);
		option = new Option("d","dbname",true,"[database-name] database where to find the id's");
		option.setRequired(true);
		parameters.addOption(option);
		option = new Option("v","dbversion",true,"[database-version] version of the database");
		option.setRequired(true);
		parameters.addOption(option);
		option = new Option("r","repositorypath",true,"[database-repository] path to the main repository");
		option.setRequired(true);
		parameters.addOption(option);
		
		CommandLine command=null;
		CommandLineParser parser = new BasicParser();

		try
		{
			command = parser.parse(parameters, args);
		} catch (ParseException pe)
		{
		    pe.printStackTrace();
		    printUsage(parameters,pe.getMessage());
		    return;
		}

		String outputfile=null;
		if (command.hasOption("o"))
		{
			outputfile = command.getOptionValue("o");
		}

		FastaSearch searcher = new FastaSearch();

		try
		{
			// The returned value is always null and is ignored here.
			searcher.searchFastaSequenceFromAllIds(command.getOptionValue("r"),command.getOptionValue("d"),command.getOptionValue("v"),command.getOptionValue("i"),outputfile);
		}
		catch (RepositoryManagementException e)
		{
			e.printStackTrace();
			printUsage(parameters,e.getMessage());
			return;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			printUsage(parameters,e.getMessage());
			return;
		}


	}

	/**
	 * prints the usage of the program together with an error message
	 * 
	 * @param options
	 * @param message
	 */
	private static void printUsage(Options options, String message)
	{
	  HelpFormatter formatter = new HelpFormatter();
	  
	  formatter.printHelp("fastasearch... searches in the specified database all ids and returns its fasta-sequence\n\nERROR: "+message+"\n\n", options);
	}
}
