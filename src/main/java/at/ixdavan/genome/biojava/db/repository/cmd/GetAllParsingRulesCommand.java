/*
 * Lists the parsing rules of database -d version -v from repository -r one per line as key=value,
 * so a rule with key id and value x prints id=x.
 */
package at.ixdavan.genome.biojava.db.repository.cmd;

import at.ixdavan.genome.biojava.exception.RepositoryManagementException;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class GetAllParsingRulesCommand extends AbstractRepositoryCommand {

	/**
	 * Lists the parsing rules of database -d version -v as key=value lines.
	 */
	@Override
	public String executeCommand(CommandLine command, Options parameters) {
		try {
			ArrayList<String> rules = new ArrayList<String>();
			// getAllParsingRules is a LinkedHashMap, so the lines keep the order the rules were
			// defined in.
			for(Map.Entry<String, String> rule : getDatabase(command, getRepository(command)).getAllParsingRules().entrySet()){
				rules.add(rule.getKey()+"="+rule.getValue());
			}
			return printListing(command, rules);
		} catch (RepositoryManagementException e) {
			// Failures return only the message, with no listing written.
			return e.getMessage();
		}
	}

	@Override
	public Options getCommandSpecificOptions() {
		return getDatabaseOptions(null);
	}

	@Override
	public String toString() {
		return "list parsing rules of database";
	}

}
