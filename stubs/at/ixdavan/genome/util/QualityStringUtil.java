/*
 * Stand-in for QualityStringUtil of the maker's util library (at.ixdavan.genome.util), which can't
 * be had: the one conversion this project calls.
 */
package at.ixdavan.genome.util;

/**
 * Conversions between quality value notations.
 */
public class QualityStringUtil
{
  /**
   * Turns whitespace separated quality numbers, e.g. "20 18 -1", into a Phred+33 string; negative
   * values (no call) become quality 0.
   */
  public static String fromNumberStringToPhredString(String numbers)
  {
    StringBuilder phred = new StringBuilder();

    for (String number : numbers.trim().split("\\s+"))
    {
      if (number.length() > 0)
        phred.append((char) (Math.max(0, Integer.parseInt(number)) + 33));
    }

    return phred.toString();
  }
}
