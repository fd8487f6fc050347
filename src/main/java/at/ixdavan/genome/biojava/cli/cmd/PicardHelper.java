/*
 * Validates a logging-level command-line option against four level names, ignoring case, and
 * returns either an error message or null; the names are kept as constants in the nested Logging
 * class.
 */
package at.ixdavan.genome.biojava.cli.cmd;

import org.apache.commons.cli.CommandLine;

public class PicardHelper {

	public static class Logging {
		public static final String ERROR = "ERROR";
		public static final String WARNING = "WARNING";
		public static final String INFO = "INFO";
		public static final String DEBUG = "DEBUG";
		
		/**
		 * Returns null when the option is absent or its value is one of the four names in any
		 * case, so "warning" passes; a missing value or any other text yields the message.
		 */
		public static String checkParameter(CommandLine command, String shortPrefix, String longPrefix) {
			if (command.hasOption(longPrefix)) {
				String logging = command.getOptionValue(longPrefix);
				if (logging==null) return "Invalid option value: Option "+shortPrefix+"|"+longPrefix+"must not be null.";
				if(!ERROR.equalsIgnoreCase(logging)
						&& !WARNING.equalsIgnoreCase(logging) 
						&& !INFO.equalsIgnoreCase(logging)
						&& !DEBUG.equalsIgnoreCase(logging)
						) return "Invalid option value: Option "+shortPrefix+"|"+longPrefix+" must be either of value "+ERROR+", "+ WARNING + ", "+INFO+" or "+DEBUG+".";
			}
			return null;
		}
	}
}
