/*
 * Defines a named processor in the repository from -r: -e picks the execution type, java or
 * system, which fixes the definition class, and -p is stored as its executable, a class name or a
 * command line. checkParameters validates -e before executeCommand builds the definition.
 */
package at.ixdavan.genome.biojava.db.repository.cmd;

import at.ixdavan.genome.biojava.db.processor.definition.ProcessorDefinitionFactory;
import at.ixdavan.genome.biojava.db.processor.definition.ProcessorDefinitionInterface;
import at.ixdavan.genome.biojava.exception.RepositoryManagementException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class DefineProcessorCommand extends AbstractRepositoryCommand {

	/**
	 * Defines processor -n of execution type -e running -p; writes "true" or "false".
	 */
	@Override
	public String executeCommand(CommandLine command, Options parameters) {
		try {
			// Relies on checkParameters having rejected any -e other than java or system, since
			// getInstanceFromExecType returns null for other codes; e.g. "system" maps to 2 and
			// gives a SystemProcessorDefinition.
			ProcessorDefinitionInterface processor = ProcessorDefinitionFactory.getInstanceFromExecType(ProcessorDefinitionFactory.getExecType(command.getOptionValue("e")));
			processor.setName(command.getOptionValue("n"));
			processor.setExecutable(command.getOptionValue("p"));
			// The name must not be defined yet; a RepositoryManagementException from saving is
			// written as false with its message returned.
			getRepository(command).saveProcessorDefinition(processor);
		} catch (RepositoryManagementException e) {
			return printResult(command, e.getMessage());
		}
		return printResult(command, null);
	}

	@Override
	public Options getCommandSpecificOptions() {
		Options parameters = new Options();
		Option option = new Option("n", "processorname", true, "[processorname] name of the database processor to add");
		option.setRequired(true);
		parameters.addOption(option);

		option = new Option("e", "processorexecutiontype", true, "[processorexecutiontype] <java|system> execution type of the database processor to add");
		option.setRequired(true);
		parameters.addOption(option);

		option = new Option("p", "processor", true, "[processor] class name (java) or command line (system) of the processor");
		option.setRequired(true);
		parameters.addOption(option);
		return parameters;
	}

	@Override
	public String checkParameters(CommandLine command) {
		// The type is checked before the superclass's -r check, so -e perl yields "exectype
		// invalid perl" even when -r is missing too.
		String exectype = command.getOptionValue("e");
		if(ProcessorDefinitionFactory.getExecType(exectype)<0) return "exectype invalid "+exectype;
		return super.checkParameters(command);
	}

	@Override
	public String toString() {
		return "define database processor";
	}

}
