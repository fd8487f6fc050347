/*
 * Deletes a processor definition from the repository chosen by -r. The -e text is turned into a
 * numeric execution type, the factory builds a definition of that type, the -n name is set on it,
 * and that object is handed to deleteProcessorDefinition. checkParameters limits -e to "system" or
 * "java"; execution returns null on success or the repository error message.
 */
package at.ixdavan.genome.biojava.db.repository.cmd;

import at.ixdavan.genome.biojava.cli.CommandIntegrityException;
import at.ixdavan.genome.biojava.db.processor.definition.ProcessorDefinitionFactory;
import at.ixdavan.genome.biojava.db.processor.definition.ProcessorDefinitionInterface;
import at.ixdavan.genome.biojava.db.repository.DatabaseRepositoryFactory;
import at.ixdavan.genome.biojava.db.repository.DatabaseRepositoryInterface;
import at.ixdavan.genome.biojava.exception.RepositoryManagementException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class RemoveProcessorCommand extends AbstractRepositoryCommand {

	@Override
	public Options getCommandSpecificOptions()
			throws CommandIntegrityException {
		Options parameters = new Options();
		Option option = new Option("n", "processorname", true, "[processorname] name of the database processor to add");
		option.setRequired(true);
		parameters.addOption(option);
		
		option = new Option("e", "processorexecutiontype", true, "[processorexecutiontype] <java|system> execution type of the database processor to add");
		option.setRequired(true);
		parameters.addOption(option);
		
		return parameters;
		
	}

	@Override
	public String toString() {
		
		return "remove database processor";
	}

	@Override
	public String executeCommand(CommandLine command, Options parameters) {
		try {
			// execution type codes: 2 = system, 1 = java
			int etype=-1;
			// compareTo equal to 0 means an exact, case-sensitive match: "Java" would leave etype
			// at -1, a value that checkParameters rejects.
			if(command.getOptionValue("e").compareTo("system")==0) etype = 2;
			if(command.getOptionValue("e").compareTo("java")==0) etype = 1;
				
			
			
			ProcessorDefinitionInterface processor = ProcessorDefinitionFactory.getInstanceFromExecType(etype);
			
			// Only the name is set, so apart from its type the definition carries nothing else
			// from the command line.
			processor.setName(command.getOptionValue("n"));
			
			
			DatabaseRepositoryInterface repository = DatabaseRepositoryFactory.getInstance(command.getOptionValue("r"));
			
			repository.deleteProcessorDefinition(processor);
			
			
		} catch (RepositoryManagementException e) {
			return e.getMessage();
		}
		
		
		
		return null;
	}
	
	@Override
	public String checkParameters(CommandLine command) {
		// Null or any other text fails, and the value is echoed in the message, e.g. "exectype
		// invalid null".
		String exectype = command.getOptionValue("e");
		if(exectype!=null
				&& (exectype.compareTo("system")==0
						|| exectype.compareTo("java")==0)) return null;
			
		else return "exectype invalid " + exectype;
	}


}
