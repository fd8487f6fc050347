/*
 * Reads a rule file of name=value lines and adds each one as a parsing rule to the database
 * definition found by name (-d) and version (-v) in the repository chosen by -r, saving the
 * definition through the repository as it goes. The private worker returns null on success or a
 * message describing the failure, and executeCommand passes that string, together with the command
 * line, to printResult. checkParameters only checks the input file path.
 */
package at.ixdavan.genome.biojava.db.repository.cmd;

import at.ixdavan.genome.biojava.cli.CommandIntegrityException;
import at.ixdavan.genome.biojava.db.DatabaseDefinitionInterface;
import at.ixdavan.genome.biojava.db.repository.DatabaseRepositoryFactory;
import at.ixdavan.genome.biojava.db.repository.DatabaseRepositoryInterface;
import at.ixdavan.genome.biojava.exception.RepositoryManagementException;
import at.ixdavan.genome.util.BufferedRAFReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class DefineParsingRulesCommand extends AbstractRepositoryCommand {

	/**
	 * Adds the rules of -i to database -d version -v; writes "true" or "false".
	 */
	@Override
	public String executeCommand(CommandLine command, Options parameters) {
		return printResult(command, defineParsingRules(command));
	}

	/**
	 * Returns null once the whole file has been read; any other return is an error text, and rules
	 * from lines before a bad one have already been saved.
	 */
	private String defineParsingRules(CommandLine command) {
		try {
			DatabaseRepositoryInterface repository = DatabaseRepositoryFactory.getInstance(command.getOptionValue("r"));

			File rulefile = new File(command.getOptionValue("i"));
			
			BufferedRAFReader rulefile_reader = new BufferedRAFReader(new InputStreamReader(new FileInputStream(rulefile)));
			rulefile_reader.checkLineTermination();
			String line = null;
			
			DatabaseDefinitionInterface definition = repository.getDatabaseDefinitionByNameAndVersion(command.getOptionValue("d"), command.getOptionValue("v"));
			if(definition!=null){
				int line_nr=1;
				while ((line = rulefile_reader.readLine()) != null) {
					
					// Lines starting with # and blank lines add no rule but still advance line_nr,
					// so reported numbers match the file's own line numbers.
					if(!line.startsWith("#")
							&& !line.matches("^$")){
						// Exactly one = is required: "a=b=c" splits into three parts and "a=" into
						// one, since split drops trailing empty strings; either case stops the run
						// with the line number.
						String[] split_array = line.split("=");
						if(split_array.length!=2) return "invalid parsing rule in line " + line_nr;
						definition.addParsingRule(split_array[0], split_array[1]);
					}
					line_nr++;
					// Saved once for every line read, including skipped comment and blank lines.
					repository.saveDatabase(definition);
				}
				rulefile_reader.close();
			}
			else return "database and version don't specify a valid database";
		} catch (RepositoryManagementException e) {
			return e.getMessage();
			
		} catch (FileNotFoundException e) {
			return e.getMessage();
		} catch (IOException e) {
			return e.getMessage();
		}
		return null;
	}

	@Override
	public Options getCommandSpecificOptions()
			throws CommandIntegrityException {
		
		Options parameters = new Options();
		Option option = new Option("d", "database", true, "[databasename] name of the database to add");
		option.setRequired(true);
		parameters.addOption(option);
		
		option = new Option("v", "version", true, "[version] Version of the database to add");
		option.setRequired(true);
		parameters.addOption(option);
		
		option = new Option("i", "inputfile", true, "[filename] filename of the file which contains parsing rules");
		option.setRequired(true);
		parameters.addOption(option);
		
		return parameters;
	}
	
	@Override
	public String toString() {
		return "define parsing rules of database";
	}

	@Override
	public String checkParameters(CommandLine command) {
		String inputfilename = command.getOptionValue("i");
		if(inputfilename!=null){
			File inputfile = new File(inputfilename);
			// Null signals success; the path must exist, be a regular file and be readable.
			if(inputfile.exists() && inputfile.isFile() && inputfile.canRead()) return null;
			else return "specified inputfile " + inputfilename + " not valid (is it a readable file?)";
		}
		else return "invalid inputfile name specified";
	}

}
