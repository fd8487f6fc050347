/*
 * Validates the values of GATK-related command-line options, with one nested class per option.
 * Each class holds the allowed values, the option names and the help text, plus a static
 * checkParameter. That method returns null when the option is absent or valid, and an error
 * message otherwise. Platform and logging values are compared without regard to case, while
 * annotation and group names must match exactly. Intervals are parsed and, for hg18 or hg19
 * references, range-checked through GenomeReferenceHelper.
 */
package at.ixdavan.genome.biojava.cli.cmd.gatk;

import at.ixdavan.genome.biojava.cli.cmd.GenomeReferenceHelper;

import org.apache.commons.cli.CommandLine;

public class GATKHelper {

	/**
	 * Platform names differ by tool: the UG_ constants apply to the UnifiedGenotyper and the
	 * RECAL_ ones to quality score recalibration. checkParameter picks which set to use from the
	 * command name.
	 */
	public static class SeqPlatform {
		// UnifiedGenotyper
		public static final String UG_ILLUMINA = "SOLEXA";
		public static final String UG_ROCHE = "ROCHE454";
		public static final String UG_SOLID = "SOLID";
		public static final String UG_CG = "CG";
		public static final String UG_UNKNOWN = "UNKNOWN";
		
		// Recalibrate quality scores
		public static final String RECAL_ILLUMINA = "illumina";
		public static final String RECAL_ROCHE = "454";
		public static final String RECAL_SOLID = "solid";
		
		// option name
		public static final String OPTL_PLATFORM = "gatk-platform";
		public static final String OPTS_PLATFORM = "gatkpf";
		
		public static final String UG_OPTION_MSG = "Sequencing platform. [possible values: "+UG_ILLUMINA+"|"+UG_ROCHE+"|"+UG_SOLID+"|"+UG_CG+"|"+UG_UNKNOWN+"]";
		public static final String RECAL_OPTION_MSG = "Sequencing platform. [possible values: "+RECAL_ILLUMINA+"|"+RECAL_ROCHE+"|"+RECAL_SOLID+"]";
		
		/**
		 * Only the command name "RECAL_QS" and names starting with "SNP_CALLER" are checked. For
		 * any other command name, including null, every platform value passes. The option is
		 * looked up by its long name.
		 */
		public static String checkParameter(String cmdName, CommandLine command, String shortPrefix, String longPrefix) {
			if (command.hasOption(longPrefix)) {
				String seqPlatform = command.getOptionValue(longPrefix);	
				
				// RECALIBRATE
				if ("RECAL_QS".equals(cmdName)) {
					return checkRECAL(seqPlatform, shortPrefix, longPrefix);
				}
				// SNPCALLING
				else if (cmdName != null && cmdName.startsWith("SNP_CALLER")) {
					return checkUG(seqPlatform, shortPrefix, longPrefix);
				}
			} 
			return null;
		}
		
		/**
		 * Example: "solexa" passes because case is ignored, but "ILLUMINA" fails, since this list
		 * uses SOLEXA rather than the recalibration name.
		 */
		private static String checkUG(String seqPlatform, String shortPrefix, String longPrefix) {
			if (seqPlatform == null) {
				return "Invalid option value: Option "+shortPrefix+"|"+longPrefix+"must not be null.";
			} 
			else if (!UG_ILLUMINA.equalsIgnoreCase(seqPlatform)
					&& !UG_ROCHE.equalsIgnoreCase(seqPlatform)
					&& !UG_SOLID.equalsIgnoreCase(seqPlatform) 
					&& !UG_CG.equalsIgnoreCase(seqPlatform)
					&& !UG_UNKNOWN.equalsIgnoreCase(seqPlatform)) 
			{
				return "Invalid option value: Option "
						+ shortPrefix+"|"+longPrefix
						+ " must be either of value " + UG_ILLUMINA + ", "
						+ UG_ROCHE + ", " + UG_SOLID + ", " + UG_CG + " or " + UG_UNKNOWN
						+ ".";
			}
			return null;
		}
		
		/**
		 * The recalibration set accepts only "illumina", "454" and "solid", in any case, so
		 * UnifiedGenotyper names such as "SOLEXA" or "CG" are rejected here.
		 */
		private static String checkRECAL(String seqPlatform, String shortPrefix, String longPrefix) {
			if (seqPlatform == null) {
				return "Invalid option value: Option "+shortPrefix+"|"+longPrefix+"must not be null.";
			} 
			else if (!RECAL_ILLUMINA.equalsIgnoreCase(seqPlatform)
					&& !RECAL_ROCHE.equalsIgnoreCase(seqPlatform)
					&& !RECAL_SOLID.equalsIgnoreCase(seqPlatform)) 
			{
				return "Invalid option value: Option "
						+ shortPrefix+"|"+longPrefix
						+ " must be either of value " + RECAL_ILLUMINA + ", "
						+ RECAL_ROCHE + " or "+ RECAL_SOLID +".";
			}
			return null;
		}
	}
	
	public static class Logging {
		public static final String INFO = "INFO";
		public static final String ERROR = "ERROR";
		public static final String FATAL = "FATAL";
		
		// option name
		public static final String OPTL_LOG = "gatk-log";
		public static final String OPTS_LOG = "gatkl";
		
		public static final String OPTION_MSG = "Set the minimum level of logging. "+
												"[possible values: "+INFO+"|"+ERROR+"|"+FATAL+"].";
		
		/**
		 * Accepts INFO, ERROR or FATAL in any case; an absent option is not an error.
		 */
		public static String checkParameter(CommandLine command, String shortPrefix, String longPrefix) {
			if (command.hasOption(longPrefix)) {
				String logging = command.getOptionValue(longPrefix);			
				if (logging == null) {
					return "Invalid option value: Option "+shortPrefix+"|"+longPrefix+"must not be null.";
				} else if (!INFO.equalsIgnoreCase(logging)
						&& !ERROR.equalsIgnoreCase(logging)
						&& !FATAL.equalsIgnoreCase(logging)) 
				{
					return "Invalid option value: Option "
							+ shortPrefix+"|"+longPrefix
							+ " must be either of value " + INFO + ", "
							+ ERROR + " or " + FATAL
							+ ".";
				}
			}
			return null;
		}
	}
	
	/**
	 * The interval option's short name "gatkL" differs from the logging option's "gatkl" only by
	 * case.
	 */
	public static class Interval {
		
		// option name
		public static final String OPTL_INTERVAL = "gatk-interval";
		public static final String OPTS_INTERVAL = "gatkL";
		
		public static final String OPTION_MSG = "List of genomic intervals over which to operate.";
		public static final String OPTION_FILE_MSG = "Bed file containing the list of genomic intervals over which to operate.";
		
		/**
		 * Unlike the other checks, this looks the option up by its short name, and its third
		 * argument is the genome reference name rather than a long option name. Only hg18 and hg19
		 * references (plain, col and test prefixes) get range checks; any other reference is
		 * checked for format only.
		 */
		public static String checkParameter(CommandLine command, String shortPrefix, String genomeReferenceValue) {
			
			String errorMsg = "Could not parse interval - no valid format. Required format is as follows: "+
								"chromName1:startPos1-endPos1;chromName1:startPos1-endPos1";
			if (command.hasOption(shortPrefix)) {
				
				/*
				* format: 
				* <chrom1>:<startpos1>-<endpos1>;<chrom2>:<startpos2>-<endpos2>;...
				* <chrom1>:<startpos1>-<endpos1>
				* <chrom2>:<startpos2>-<endpos2>
				*/
				String value = command.getOptionValue(shortPrefix);
				
				// String.split drops trailing empty strings. A value made only of semicolons
				// therefore gives an empty array and the format error, while a trailing ";" after
				// a valid interval is ignored.
				String[] intervals = value.split(";");
				if (intervals.length == 0) {
					return errorMsg;
				} 
				else {
					for (String interval : intervals) {

						String chromName = null;
						long start = -1;
						long end = -1;
						
						// Example: "chr1:100-200" splits into "chr1" and "100-200", then into 100
						// and 200. A name containing a second colon fails the length check, and so
						// does a negative start, because "-5-10" gives three parts.
						String[] split = interval.split(":");
						if (split.length != 2) {
							return errorMsg;
						} 
						else {
							chromName = split[0];
							
							String[] positions = split[1].split("-");
							if (positions.length != 2) {
								return errorMsg;
							} 
							else {
								// Non-numeric positions, or positions beyond the long range, make
								// parseLong throw NumberFormatException. That case is reported
								// with the same format message.
								try {
									start = Long.parseLong(positions[0]);
									end = Long.parseLong(positions[1]);

									// Returns at the first out-of-range interval, so later
									// intervals are not examined.
									if (GenomeReferenceHelper.PREFIX_HG18.equalsIgnoreCase(genomeReferenceValue) 
											|| GenomeReferenceHelper.PREFIX_HG18_COL.equalsIgnoreCase(genomeReferenceValue)
											|| GenomeReferenceHelper.PREFIX_HG18_TEST.equalsIgnoreCase(genomeReferenceValue)) 
									{
										if (!GenomeReferenceHelper.isHg18IntervalInRange(chromName, start, end))
											return "Invalid interval";
									} 
									else if (GenomeReferenceHelper.PREFIX_HG19.equalsIgnoreCase(genomeReferenceValue) 
											|| GenomeReferenceHelper.PREFIX_HG19_COL.equalsIgnoreCase(genomeReferenceValue)
											|| GenomeReferenceHelper.PREFIX_HG19_TEST.equalsIgnoreCase(genomeReferenceValue)) 
									{
										if (!GenomeReferenceHelper.isHg19IntervalInRange(chromName, start, end))
											return "Invalid interval";
									}
								} catch (NumberFormatException e) {
									return errorMsg;
								}
							}
						}
					}
				}
			} 

			return null;
		}
	}
	
	public static class Annotations {
		public static final String HS = "HaplotypeScore";
		public static final String GA = "GenomicAnnotation";
		public static final String SD = "SpanningDeletions";
		public static final String DC = "DepthOfCoverage";
		public static final String HR = "HomopolymerRun";
		public static final String MQZ = "MappingQualityZero";
		public static final String AB = "AlleleBalance";
		public static final String RMSMQ = "RMSMappingQuality";
		public static final String QBD = "QualByDepth";
		
		public static final String OPTION_MSG = "comma separated list of specific annotations to apply to variant calls. "+
												"[possible values: "+HS+"|"+GA+"|"+SD+"|"+DC+"|"+HR+"|"+MQZ+"|"+AB+"|"+RMSMQ+"|"+QBD+"]";
		
		/**
		 * Example: "HaplotypeScore,QualByDepth" passes. "HaplotypeScore, QualByDepth" fails on "
		 * QualByDepth", because entries are not trimmed and must match exactly, including case.
		 * Only the first bad entry is reported.
		 */
		public static String checkParameter(CommandLine command, String shortPrefix) {
			if (command.hasOption(shortPrefix)) {
				
				String[] annotations = command.getOptionValue(shortPrefix).split(",");
				for (String annotation : annotations) {
					if (!HS.equals(annotation) && 
							!GA.equals(annotation) && 
							!SD.equals(annotation) && 
							!DC.equals(annotation) && 
							!HR.equals(annotation) && 
							!MQZ.equals(annotation) && 
							!AB.equals(annotation) && 
							!RMSMQ.equals(annotation) && 
							!QBD.equals(annotation)) 
					{
						return "'" + annotation + "' is not a valid annotation.";
					}
				}
			}
			return null;
		}
	}
	
	public static class Groups {

		public static final String SA = "StandardAnnotation";

		public static final String OPTION_MSG = "comma separated list of classes/groups of annotations to apply to variant calls. "+
												"[possible values: "+SA+"]";

		/**
		 * StandardAnnotation is the only accepted group, and entries are matched exactly, as with
		 * annotations.
		 */
		public static String checkParameter(CommandLine command, String shortPrefix) {
			if (command.hasOption(shortPrefix)) {

				String[] annotations = command.getOptionValue(shortPrefix).split(",");
				for (String annotation : annotations) {
					if (!SA.equals(annotation)) {
						return "'" + annotation + "' is not a valid class/group of annotations.";
					}
				}
			}
			return null;
		}
	}
}
