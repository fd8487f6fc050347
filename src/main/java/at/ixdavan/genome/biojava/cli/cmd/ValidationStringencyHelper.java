/*
 * Checks a validation-stringency command-line option against three allowed values, ignoring case,
 * and returns an error message or null.
 */
package at.ixdavan.genome.biojava.cli.cmd;

import org.apache.commons.cli.CommandLine;

public class ValidationStringencyHelper {
	public static final String STRICT ="STRICT";
	public static final String LENIENT ="LENIENT";
	public static final String SILENT ="SILENT";
	public static final String OPTION_MSG = "Validation stringency for all BAM files read by this program. [possible values:"+LENIENT+"|"+SILENT+"|"+STRICT+" ]";

	/**
	 * Returns null if the option is absent or is STRICT, LENIENT or SILENT in any case, so
	 * "lenient" passes; a missing value or other text yields the message.
	 */
	public static String checkParameter(CommandLine command,String shortPrefix,String longPrefix){
		if (command.hasOption(longPrefix)) {
			String stringency = command.getOptionValue(longPrefix);
			if (stringency==null) return "Invalid option value: Option "+shortPrefix+"|"+longPrefix+"must not be null.";
			if(!STRICT.equalsIgnoreCase(stringency)
					&& !LENIENT.equalsIgnoreCase(stringency) 
					&& !SILENT.equalsIgnoreCase(stringency)) 
				return "Invalid option value: Option "+shortPrefix+"|"+longPrefix+" must be either of value "+STRICT+", "+ LENIENT + " or "+SILENT+".";
		}
		return null;
	}

}
