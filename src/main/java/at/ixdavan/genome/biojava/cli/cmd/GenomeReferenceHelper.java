/*
 * Holds the accepted reference-database prefixes for a command-line option, checks a parsed option
 * value against them, and tests whether an inclusive interval lies inside a named range for the
 * hg18 or hg19 prefix families. checkParameters and isCS look only at the option string. The two
 * interval methods each build a fresh table on every call, so no state is shared between calls.
 * Every string comparison against the prefixes ignores case, while the range-table lookups match
 * names exactly.
 */
package at.ixdavan.genome.biojava.cli.cmd;

import java.util.HashMap;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.lang.math.LongRange;

public class GenomeReferenceHelper {

	/**
	 * The six prefix constants are the full set of values checkParameters accepts; a new prefix
	 * must be added both here and to the condition in checkParameters.
	 */
	public static final String PREFIX_HG18 = "hg18";
	public static final String PREFIX_HG18_COL = "hg18.color";
	public static final String PREFIX_HG18_TEST = "hg18.test";
	public static final String PREFIX_HG19 = "hg19";
	public static final String PREFIX_HG19_COL = "hg19.color";
	public static final String PREFIX_HG19_TEST = "hg19.test";
	/**
	 * Help text assembled from the constants, so changing a constant's value changes this text
	 * too; it names four of the six prefixes and gives PREFIX_HG19 as the default, which is the
	 * value getDefaultValue returns.
	 */
	public static final String OPTION_MSG = "Prefix of the reference database. Currently values: " + PREFIX_HG18 + ", "+PREFIX_HG18_COL+", "+PREFIX_HG19+", and "+PREFIX_HG19_COL+"are allowed [default value: "+PREFIX_HG19+"]";

	/**
	 * Returns null when the option is valid or absent, otherwise a message for the caller to
	 * report; only longPrefix is used to query the CommandLine, and shortPrefix appears only in
	 * the message.
	 */
	public static String checkParameters(CommandLine command,String shortPrefix,String longPrefix){
		// An absent option is not an error here, so the method returns null without checking
		// anything.
		if (command.hasOption(longPrefix)) {
			String indexPrefix = command.getOptionValue(longPrefix);
			// Commons CLI returns null from getOptionValue when the option is present but carries
			// no value.
			if (indexPrefix==null) return "Invalid option value: Option "+shortPrefix+"|"+longPrefix+"must not be null.";
			// Each comparison uses equalsIgnoreCase, so "HG19.Color" and "hg18.TEST" pass while
			// "hg20" or "hg19 " (with a trailing space) fall through to the error message.
			if(!PREFIX_HG18.equalsIgnoreCase(indexPrefix)
					&& !PREFIX_HG18_COL.equalsIgnoreCase(indexPrefix) 
					&& !PREFIX_HG19.equalsIgnoreCase(indexPrefix)
					&& !PREFIX_HG19_COL.equalsIgnoreCase(indexPrefix)
					&& !PREFIX_HG18_TEST.equalsIgnoreCase(indexPrefix)
					&& !PREFIX_HG19_TEST.equalsIgnoreCase(indexPrefix)
					) return "Invalid option value: Option "+shortPrefix+"|"+longPrefix+" must be either of value "+PREFIX_HG18+", "+ PREFIX_HG18_COL + ", "+PREFIX_HG19+" or "+PREFIX_HG19_COL+".";
		}
		return null;
	}
	
	/**
	 * True only for the two ".color" prefixes, in any case; a null value gives false because
	 * equalsIgnoreCase(null) is false.
	 */
	public static boolean isCS(String optionValue){
		if(PREFIX_HG18_COL.equalsIgnoreCase(optionValue) 
				|| PREFIX_HG19_COL.equalsIgnoreCase(optionValue)) return true;
		return false;
	}
	
	/**
	 * The map is rebuilt on every call, and the interval is tested only against the entry whose
	 * key equals chrom exactly, case included.
	 */
	public static boolean isHg18IntervalInRange(String chrom, long lowerLimit, long upperLimit){
		// Each entry is an inclusive LongRange starting at 1, so position 0 and anything past an
		// entry's upper bound count as outside.
		HashMap<String,LongRange> indexHg18 = new HashMap<String,LongRange>();
		indexHg18.put("chr1",new LongRange(1,247249719));
		indexHg18.put("chr1_random",new LongRange(1,1663265));
		indexHg18.put("chr2",new LongRange(1,242951149));
		indexHg18.put("chr2_random",new LongRange(1,185571));
		indexHg18.put("chr3",new LongRange(1,199501827));
		indexHg18.put("chr3_random",new LongRange(1,749256));
		indexHg18.put("chr4",new LongRange(1,191273063));
		indexHg18.put("chr4_random",new LongRange(1,842648));
		indexHg18.put("chr5",new LongRange(1,180857866));
		indexHg18.put("chr5_random",new LongRange(1,143687));
		indexHg18.put("chr6",new LongRange(1,170899992));
		indexHg18.put("chr6_random",new LongRange(1,1875562));
		indexHg18.put("chr7",new LongRange(1,158821424));
		indexHg18.put("chr7_random",new LongRange(1,549659));
		indexHg18.put("chr8",new LongRange(1,146274826));
		indexHg18.put("chr8_random",new LongRange(1,943810));
		indexHg18.put("chr9",new LongRange(1,140273252));
		indexHg18.put("chr9_random",new LongRange(1,1146434));
		indexHg18.put("chr10",new LongRange(1,135374737));
		indexHg18.put("chr10_random",new LongRange(1,113275));
		indexHg18.put("chr11",new LongRange(1,134452384));
		indexHg18.put("chr11_random",new LongRange(1,215294));
		indexHg18.put("chr12",new LongRange(1,132349534));
		indexHg18.put("chr13",new LongRange(1,114142980));
		indexHg18.put("chr13_random",new LongRange(1,186858));
		indexHg18.put("chr14",new LongRange(1,106368585));
		indexHg18.put("chr15",new LongRange(1,100338915));
		indexHg18.put("chr15_random",new LongRange(1,784346));
		indexHg18.put("chr16",new LongRange(1,88827254));
		indexHg18.put("chr16_random",new LongRange(1,105485));
		indexHg18.put("chr17",new LongRange(1,78774742));
		indexHg18.put("chr17_random",new LongRange(1,2617613));
		indexHg18.put("chr18",new LongRange(1,76117153));
		indexHg18.put("chr18_random",new LongRange(1,4262));
		indexHg18.put("chr19",new LongRange(1,63811651));
		indexHg18.put("chr19_random",new LongRange(1,301858));
		indexHg18.put("chr20",new LongRange(1,62435964));
		indexHg18.put("chr21",new LongRange(1,46944323));
		indexHg18.put("chr21_random",new LongRange(1,1679693));
		indexHg18.put("chr22",new LongRange(1,49691432));
		indexHg18.put("chr22_random",new LongRange(1,257318));
		indexHg18.put("chrX",new LongRange(1,154913754));
		indexHg18.put("chrX_random",new LongRange(1,1719168));
		indexHg18.put("chrY",new LongRange(1,57772954));
		// LongRange swaps reversed bounds, so (2000, 1000) is tested as 1000..2000. For "chr1"
		// with 1000..2000 the interval lies inside 1..247249719 and the result is true. For "chr1"
		// with 0..10 the result is false because 0 is below 1. An unknown name such as "Chr1", or
		// a null chrom, fails containsKey and gives false.
		if(indexHg18.containsKey(chrom) && indexHg18.get(chrom).containsRange(new LongRange(lowerLimit,upperLimit))) return true;
		return false;
	}
	
	/**
	 * Works the same way as isHg18IntervalInRange, but with its own table whose names differ, for
	 * example "chr18_gl000207_random" here against "chr18_random" there. A name valid for one
	 * method is therefore not guaranteed to be found by the other.
	 */
	public static boolean isHg19IntervalInRange(String chrom, long lowerLimit, long upperLimit){
		HashMap<String,LongRange> indexHg19 = new HashMap<String,LongRange>();
		indexHg19.put("chr1", new LongRange(1, 249250621 ));
		indexHg19.put("chr1_gl000191_random", new LongRange(1, 106433 ));
		indexHg19.put("chr1_gl000192_random", new LongRange(1, 547496 ));
		indexHg19.put("chr2", new LongRange(1, 243199373 ));
		indexHg19.put("chr3", new LongRange(1, 198022430 ));
		indexHg19.put("chr4", new LongRange(1, 191154276 ));
		indexHg19.put("chr4_gl000193_random", new LongRange(1, 189789 ));
		indexHg19.put("chr4_gl000194_random", new LongRange(1, 191469 ));
		indexHg19.put("chr5", new LongRange(1, 180915260 ));
		indexHg19.put("chr6", new LongRange(1, 171115067 ));
		indexHg19.put("chr7", new LongRange(1, 159138663 ));
		indexHg19.put("chr7_gl000195_random", new LongRange(1, 182896 ));
		indexHg19.put("chr8", new LongRange(1, 146364022 ));
		indexHg19.put("chr8_gl000196_random", new LongRange(1, 38914 ));
		indexHg19.put("chr8_gl000197_random", new LongRange(1, 37175 ));
		indexHg19.put("chr9", new LongRange(1, 141213431 ));
		indexHg19.put("chr9_gl000198_random", new LongRange(1, 90085 ));
		indexHg19.put("chr9_gl000199_random", new LongRange(1, 169874 ));
		indexHg19.put("chr9_gl000200_random", new LongRange(1, 187035 ));
		indexHg19.put("chr9_gl000201_random", new LongRange(1, 36148 ));
		indexHg19.put("chr10", new LongRange(1, 135534747 ));
		indexHg19.put("chr11", new LongRange(1, 135006516 ));
		indexHg19.put("chr11_gl000202_random", new LongRange(1, 40103 ));
		indexHg19.put("chr12", new LongRange(1, 133851895 ));
		indexHg19.put("chr13", new LongRange(1, 115169878 ));
		indexHg19.put("chr14", new LongRange(1, 107349540 ));
		indexHg19.put("chr15", new LongRange(1, 102531392 ));
		indexHg19.put("chr16", new LongRange(1, 90354753 ));
		indexHg19.put("chr17", new LongRange(1, 81195210 ));
		indexHg19.put("chr17_gl000203_random", new LongRange(1, 37498 ));
		indexHg19.put("chr17_gl000204_random", new LongRange(1, 81310 ));
		indexHg19.put("chr17_gl000205_random", new LongRange(1, 174588 ));
		indexHg19.put("chr17_gl000206_random", new LongRange(1, 41001 ));
		indexHg19.put("chr18", new LongRange(1, 78077248 ));
		indexHg19.put("chr18_gl000207_random", new LongRange(1, 4262 ));
		indexHg19.put("chr19", new LongRange(1, 59128983 ));
		indexHg19.put("chr19_gl000208_random", new LongRange(1, 92689 ));
		indexHg19.put("chr19_gl000209_random", new LongRange(1, 159169 ));
		indexHg19.put("chr20", new LongRange(1, 63025520 ));
		indexHg19.put("chr21", new LongRange(1, 48129895 ));
		indexHg19.put("chr21_gl000210_random", new LongRange(1, 27682 ));
		indexHg19.put("chr22", new LongRange(1, 51304566 ));
		indexHg19.put("chrX", new LongRange(1, 155270560 ));
		indexHg19.put("chrY", new LongRange(1, 59373566 ));
		indexHg19.put("chrUn_gl000211", new LongRange(1, 166566 ));
		indexHg19.put("chrUn_gl000212", new LongRange(1, 186858 ));
		indexHg19.put("chrUn_gl000213", new LongRange(1, 164239 ));
		indexHg19.put("chrUn_gl000214", new LongRange(1, 137718 ));
		indexHg19.put("chrUn_gl000215", new LongRange(1, 172545 ));
		indexHg19.put("chrUn_gl000216", new LongRange(1, 172294 ));
		indexHg19.put("chrUn_gl000217", new LongRange(1, 172149 ));
		indexHg19.put("chrUn_gl000218", new LongRange(1, 161147 ));
		indexHg19.put("chrUn_gl000219", new LongRange(1, 179198 ));
		indexHg19.put("chrUn_gl000220", new LongRange(1, 161802 ));
		indexHg19.put("chrUn_gl000221", new LongRange(1, 155397 ));
		indexHg19.put("chrUn_gl000222", new LongRange(1, 186861 ));
		indexHg19.put("chrUn_gl000223", new LongRange(1, 180455 ));
		indexHg19.put("chrUn_gl000224", new LongRange(1, 179693 ));
		indexHg19.put("chrUn_gl000225", new LongRange(1, 211173 ));
		indexHg19.put("chrUn_gl000226", new LongRange(1, 15008 ));
		indexHg19.put("chrUn_gl000227", new LongRange(1, 128374 ));
		indexHg19.put("chrUn_gl000228", new LongRange(1, 129120 ));
		indexHg19.put("chrUn_gl000229", new LongRange(1, 19913 ));
		indexHg19.put("chrUn_gl000230", new LongRange(1, 43691 ));
		indexHg19.put("chrUn_gl000231", new LongRange(1, 27386 ));
		indexHg19.put("chrUn_gl000232", new LongRange(1, 40652 ));
		indexHg19.put("chrUn_gl000233", new LongRange(1, 45941 ));
		indexHg19.put("chrUn_gl000234", new LongRange(1, 40531 ));
		indexHg19.put("chrUn_gl000235", new LongRange(1, 34474 ));
		indexHg19.put("chrUn_gl000236", new LongRange(1, 41934 ));
		indexHg19.put("chrUn_gl000237", new LongRange(1, 45867 ));
		indexHg19.put("chrUn_gl000238", new LongRange(1, 39939 ));
		indexHg19.put("chrUn_gl000239", new LongRange(1, 33824 ));
		indexHg19.put("chrUn_gl000240", new LongRange(1, 41933 ));
		indexHg19.put("chrUn_gl000241", new LongRange(1, 42152 ));
		indexHg19.put("chrUn_gl000242", new LongRange(1, 43523 ));
		indexHg19.put("chrUn_gl000243", new LongRange(1, 43341 ));
		indexHg19.put("chrUn_gl000244", new LongRange(1, 39929 ));
		indexHg19.put("chrUn_gl000245", new LongRange(1, 36651 ));
		indexHg19.put("chrUn_gl000246", new LongRange(1, 38154 ));
		indexHg19.put("chrUn_gl000247", new LongRange(1, 36422 ));
		indexHg19.put("chrUn_gl000248", new LongRange(1, 39786 ));
		indexHg19.put("chrUn_gl000249", new LongRange(1, 38502 ));
		// Example: "chrY" with 59373560..59373570 gives false, because the upper limit exceeds
		// 59373566; with 59373560..59373566 it gives true, since the bound is inclusive.
		if(indexHg19.containsKey(chrom) && indexHg19.get(chrom).containsRange(new LongRange(lowerLimit,upperLimit))) return true;
		return false;
	}
	
	/**
	 * Returns the prefix that OPTION_MSG advertises as the default.
	 */
	public static String getDefaultValue(){
		return PREFIX_HG19;
	}
}
