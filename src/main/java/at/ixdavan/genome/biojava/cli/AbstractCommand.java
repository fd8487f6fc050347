package at.ixdavan.genome.biojava.cli;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * Abstract class to entend to implement a SubCommand
 *
 */
public abstract class AbstractCommand implements CommandInterface 
{

  /**
   * Method to implement the functionality of the executed command
   * @param command the {@link CommandLine} object containing the parsed command line
   * @param options the options which are parsed
   * @return String variable containing null if this command was executed completely without errors, otherwise a descriptive error message is returned
   */
  public abstract String executeCommand(final CommandLine command, final Options options);
     
  /**
   * Method to validate if the parsed command was specified correctly, if this is not the case an error message is returned and then the header of the help message and a list of all available commands and their parameters is displayed
   * @param command the {@link CommandLine} object containing the parsed command line
   * @return String variable containing null if this command was specified correctly, otherwise a descriptive error message is returned
   */
  public abstract String checkParameters(final CommandLine command);
  
  /**
   * Method to get the command specific {@link Options} of this command. Certain commands must specify these parameters (use -h prior to 
   * running a command to get list of the available commands of a cli tool).
   * @return the {@link Options} object containing the parameters
   * @throws CommandIntegrityException if the struct of the command parameters is somehow modified.
   */
  public Options getCommandSpecificOptions() throws CommandIntegrityException
  {
    // Commands without their own parameters need not override this, since an empty set adds
    // nothing to the parse in the program's executeCommand.
    return new Options();
  }
  
  /**
   * Method to print a {@link StringBuilder} object to the console or to a file, depending on which parameters were specified in the cli command 
   * 
   * @param command the {@link CommandLine} to get the parameters from which specify where to output the StringBuilder
   * @param string_builder the {@link StringBuilder} to print
   * @return String variable containing null if this command was executed completely, otherwise a descriptive error message is returned
   */
  protected String printStringBuilderToOutputFile(final CommandLine command, final StringBuilder string_builder)
  {
    // Without -o the text goes to standard output, next to the program's own status lines.
    if(command.getOptionValue("o") == null)
    {
      System.out.print(string_builder.toString());
    }
    else
    {
      File outputfile = new File(command.getOptionValue("o"));
      BufferedOutputStream outputstream = null;
      
      try 
      {
        outputstream = new BufferedOutputStream(new FileOutputStream(outputfile));
        // getBytes() encodes with the platform default charset, so the file's encoding follows the
        // machine it runs on.
        outputstream.write(string_builder.toString().getBytes());
        outputstream.flush();
        outputstream.close();
      } 
      catch (FileNotFoundException e) 
      {
        // Both failures are returned as the exception message rather than thrown, matching the
        // null-or-message convention of executeCommand.
        return e.getMessage();
      } 
      catch (IOException e) 
      {
        try
        {
          outputstream.close();
        }
        catch (IOException close_error)
        {
          // the write's error is the one returned
        }
        return e.getMessage();
      }
    }
    
    return null;
  }
  
  /**
   * Method to check a file for its validity
   *
   * @param file - the single input file to check
   * @param name - the name of the file used in the error message
   *
   * @return String variable containing null if this input file is now valid, otherwise a descriptive 
   * error message is returned
   */  
  protected String checkFileValidity(final File file, final String name)
  {
    // Same check as the one-argument form; only the message gains a prefix, e.g. "specified
    // inputfile reads.fa <path> not valid (is it a readable file?)".
    String err = checkFileValidity(file);

    if(err != null)
    {
      return "specified inputfile " + name + " " + err;
    }

    return null;
  }
  
  /**
   * Method to check a file for its validity
   *
   * @param file - the single input file to check
   *
   * @return String variable containing null if this input file is now valid, otherwise a descriptive 
   * error message is returned
   */
  protected String checkFileValidity(final File file)
  {
    // A null file is reported as "not set" rather than failing on the checks below.
    if(file == null) return "not set";

    // All three must hold, so a directory or an unreadable file fails even when the path exists.
    if(!(file.exists())
        || !(file.isFile())
        || !(file.canRead()))
    {
      return file.getAbsolutePath() + " not valid (is it a readable file?)";
    }
    else return null;
  }
  
  /**
   * Method to check an output file for its validity
   *
   * @param file - the single output file to check
   *
   * @return String variable containing null if this output file is now valid, otherwise a descriptive 
   * error message is returned
   */
  protected String checkOutputFileValidity(final File file)
  {
    if(file == null) return "not set";

    // A bare name such as "out.txt" has no parent, so the current directory is checked instead.
    File parent = file.getParentFile();
    if(parent == null) parent = new File(".");

    // Valid if the file already exists and is writable, or if its directory is writable so it can
    // be created.
    if(!(file.exists() && file.canWrite())
        && !(parent.canWrite()))
    {
      return file.getAbsolutePath() + " not valid (is it a writeable file?)";
    }
    else return null;
  }
  
  /**
   * Method to check a file parameter for its validity
   *
   * @param command - the {@link CommandLine} object containing the parsed command line
   * @param parameter_name - the parameter containing the input file to check
   *
   * @return String variable containing null if this input file is now valid, otherwise a descriptive 
   * error message is returned
   */
  protected String checkFileValidityOfFileParameter(final CommandLine command, final String parameter_name)
  {
    // The option may hold several file names separated by ';', e.g. "a.fa;b.fa".
    String inputfilenamelist = command.getOptionValue(parameter_name);
    
    if(inputfilenamelist != null)
    {
      String[] inputfilenames = inputfilenamelist.split(";");
      
      for(String inputfilename : inputfilenames)
      {
        File inputfile = new File(inputfilename);
        // Stops at the first invalid name, so only that one is reported.
        String err = checkFileValidity(inputfile, inputfilename);
        if(err != null)
        {
          return err;
        }
      }
      
      return null;
    }
    
    // A missing option counts as an error, so callers that treat the file as optional must check
    // hasOption first.
    return "invalid inputfile name specified";
  }
  
  /**
   * Method to check the validity of a pattern parameter
   *
   * @param command - the {@link CommandLine} object containing the parsed command line
   * @param parameter_name - the parameter containing the pattern to check
   *
   * @return String variable containing null if this pattern is now valid, otherwise a descriptive 
   * error message is returned
   */
  protected String checkFileValidityOfPatternParameter(final CommandLine command, final String parameter_name)
  {
    String pattern = command.getOptionValue(parameter_name);
    
    if(pattern != null)
    {
      try
      {
        // Only compiled to test the syntax; the compiled Pattern is discarded.
        Pattern.compile(pattern);
        return null;
      }
      catch(PatternSyntaxException pe)
      {
        return "pattern specified for " + parameter_name + " is not a valid regular expression (" + pattern + ")";
      }
    }
    
    // An absent pattern option is an error, like an invalid one.
    return "invalid pattern specified for " + parameter_name;
  }
  
  /**
   * Method to check the validity of a boolean parameter
   *
   * @param command - the {@link CommandLine} object containing the parsed command line
   * @param parameter_name - the parameter containing the boolean parameter to check
   *
   * @return String variable containing null if this boolean parameter is valid, otherwise a descriptive error message is returned
   */
  protected String checkBoolParameterValidity(final CommandLine command, final String parameter_name)
  {
    String boolvalue = command.getOptionValue(parameter_name);
    
    // Since && binds tighter than ||, this reads as: missing, or neither "true" nor "false". Case
    // is ignored, so "TRUE" and "False" pass.
    if((boolvalue == null) || (!("true".equalsIgnoreCase(boolvalue))) && (!("false".equalsIgnoreCase(boolvalue))))
    {
      return "No valid boolean parameter.";
    }
    
    return null;
  }
  
  /**
   * Method to check the validity of a int parameter
   *
   * @param command - the {@link CommandLine} object containing the parsed command line
   * @param parameter_name - the parameter containing the int parameter to check
   *
   * @return String variable containing null if this parameter is valid, otherwise a descriptive error message is returned
   */
  protected String checkIntParameterValidity(final CommandLine command, final String parameter_name)
  {
    String intvalue = command.getOptionValue(parameter_name);

    if (intvalue != null)
    {
      try
      {
        // Rejects surrounding whitespace, decimals and values outside the int range, e.g.
        // "2147483648".
        Integer.parseInt(intvalue);
      }
      catch (final Exception e)
      {
        return "No valid integer parameter - " + e.getMessage();
      }
    }
    else
    {
      return "No valid integer parameter.";
    }

    return null;
  }
  
  /**
   * Method to check the validity of a int parameter
   *
   * @param command - the {@link CommandLine} object containing the parsed command line
   * @param parameter_name - the parameter containing the int parameter to check
   *
   * @param lowerBound the min number which can be assigned the parameter value
   * @return String variable containing null if this parameter is valid, otherwise a descriptive error message is returned
   */
  protected String checkIntParameterValidity(final CommandLine command, final String parameter_name, int lowerBound)
  {
    String intvalue = command.getOptionValue(parameter_name);

    if (intvalue != null)
    {
      try
      {
        int value = Integer.parseInt(intvalue); 
          
        // The lower bound is inclusive: with lowerBound 1, "1" passes and "0" fails.
        if(value >= lowerBound)
        {
          return null;
        }
        else
        {
          return "No valid integer parameter - input value is not in valid range";
        }
      }
      catch (final Exception e)
      {
        return "No valid integer parameter - " + e.getMessage();
      }
    }
    else
    {
      return "No valid integer parameter.";
    }
  }
  
  /**
   * Method to check the validity of a double parameter
   *
   * @param command - the {@link CommandLine} object containing the parsed command line
   * @param parameter_name - the parameter containing the double parameter to check
   *
   * @return String variable containing null if this parameter is valid, otherwise a descriptive error message is returned
   */
  protected String checkDoubleParameterValidity(final CommandLine command, final String parameter_name)
  {
    String doublevalue = command.getOptionValue(parameter_name);

    if (doublevalue != null)
    {
      try
      {
        // parseDouble also accepts "NaN", "Infinity", surrounding whitespace and suffixes such as
        // "0.5d".
        Double.parseDouble(doublevalue);
      }
      catch (final Exception e)
      {
        return "No valid double parameter - " + e.getMessage();
      }
    }
    else
    {
      return "No valid double parameter.";
    }

    return null;
  }
  
  /**
   * Method to check the validity of a ratio parameter
   *
   * @param command - the {@link CommandLine} object containing the parsed command line
   * @param parameter_name - the parameter containing the ratio parameter to check
   *
   * @return String variable containing null if this parameter is valid, otherwise a descriptive error message is returned
   */
  protected String checkRatioParameterValidity(final CommandLine command, final String parameter_name)
  {
    String ratiovalue = command.getOptionValue(parameter_name);

    if (ratiovalue != null)
    {
      try
      {
        double value = Double.parseDouble(ratiovalue);
        
        // Both ends are inclusive. NaN fails both comparisons and is rejected, as are "Infinity"
        // and negatives.
        if(value >= 0 && value <= 1)
        {
          return null;
        }
        else
        {
          return "No valid ratio paramter - parameter must be in range between 0 and 1";
        }
      }
      catch (final Exception e)
      {
        return "No valid ratio parameter - " + e.getMessage();
      }
    }
    else
    {
      return "No valid ratio parameter.";
    }
  }
  
  /**
   * Method to get a specified input file (of only the first one is multiple are specified) out of a parameter (if the file is invalid null is returned)
   *
   * @param command - the {@link CommandLine} object containing the parsed command line
   * @param parameter_name - the parameter containing the file names
   *
   * @return inputfile object, null if the input parameter is null or the input file is not valid
   */
  protected File getParameterFile(final CommandLine command, final String parameter_name) 
  {
    String inputfilenamelist = command.getOptionValue(parameter_name);
    
    if(inputfilenamelist != null)
    {
      // Only the first name is used, so "a.fa;b.fa" yields a.fa and b.fa is neither checked nor
      // returned.
      String[] inputfilenames = inputfilenamelist.split(";");
      
      File inputfile = new File(inputfilenames[0]);
      
      // Same test as checkFileValidity, but an invalid file yields null instead of a message.
      if( (!inputfile.exists()) ||
          (!inputfile.isFile()) ||
          (!inputfile.canRead()))
      {
        return null;
      }
      
      return inputfile;
    }
    else
    {
      return null;
    }
  }
  
  /**
   * Method to get a list of specified input file out of a parameter (if the file is invalid null is returned)
   *
   * @param command - the {@link CommandLine} object containing the parsed command line
   * @param parameter_name - the parameter containing the file names
   *
   * @return inputfile list, null if the input parameter is null or the input file is not valid
   */
  protected List<File> getParameterFiles(final CommandLine command, final String parameter_name) 
  {
    String inputfilenamelist = command.getOptionValue(parameter_name);
    
    if(inputfilenamelist != null)
    {
      String[] inputfilenames = inputfilenamelist.split(";");
      List<File> inputfiles = new ArrayList<File>();
      
      for(String inputfilename : inputfilenames)
      {
        if(inputfilename == null)
        {
          continue;
        }
        
        File inputfile = new File(inputfilename);
        // One invalid name discards the whole list, so the caller gets all files or none.
        if(checkFileValidity(inputfile) != null)
        {
          return null;
        }
        
        inputfiles.add(inputfile);
      }
      
      // An empty list is returned as null, so callers only need to test for null.
      if(inputfiles.size() > 0)
      {
        return inputfiles;
      }
      else
      {
        return null;
      }
      
    }
    else
    {
      return null;
    }
  }
  
  /**
   * Method to get a specified input int parameter (if the int is invalid -1 is returned)
   *
   * @param command - the {@link CommandLine} object containing the parsed command line
   * @param parameter_name - the parameter containing the int value
   *
   * @param default_value - the value to return if the parameter was not set
   * @return the parsed int value, -1 if the value is not a valid int
   */
  protected int getParameterInt(final CommandLine command, final String parameter_name, final int default_value) 
  {
    String intvalue = command.getOptionValue(parameter_name);
    
    if(intvalue != null)
    {
      try
      {
        return Integer.parseInt(intvalue);
      }
      catch(final Exception e)
      {
        // -1 doubles as the error value, so a literal "-1" on the command line cannot be told
        // apart from an unparsable one.
        return -1;
      }
    }
    else
    {
      return default_value;
    }
  }
  
  /**
   * Method to get a specified input int parameter (if the int is invalid or not set -1 is returned)
   *
   * @param command - the {@link CommandLine} object containing the parsed command line
   * @param parameter_name - the parameter containing the int value
   * @return the parsed int value, -1 if the parameter is not set or not a valid int
   */
  protected int getParameterInt(final CommandLine command, final String parameter_name) 
  {
    // With this overload, -1 also stands for a missing option.
    return getParameterInt(command, parameter_name, -1);
  }
  
  /**
   * Method to get a specified input double parameter (if the double is invalid -1 is returned)
   *
   * @param command - the {@link CommandLine} object containing the parsed command line
   * @param parameter_name - the parameter containing the double value
   *
   * @param default_value - the value to return if the parameter was not set
   * @return the parsed double value, -1 if the value is not a valid double
   */
  protected double getParameterDouble(final CommandLine command, final String parameter_name, final double default_value) 
  {
    String value = command.getOptionValue(parameter_name);
    
    if(value != null)
    {
      try
      {
        return Double.parseDouble(value);
      }
      catch(final Exception e)
      {
        // -1.0 doubles as the error value, as in getParameterInt.
        return -1.0;
      }
    }
    else
    {
      return default_value;
    }
  }
  
  /**
   * Method to get a specified input double parameter (if the double is invalid or not set -1 is returned)
   *
   * @param command - the {@link CommandLine} object containing the parsed command line
   * @param parameter_name - the parameter containing the double value
   * @return the parsed double value, -1 if the parameter is not set or not a valid double
   */
  protected double getParameterDouble(final CommandLine command, final String parameter_name) 
  {
    // With this overload, -1.0 also stands for a missing option.
    return getParameterDouble(command, parameter_name, -1.0);
  }
  
  /**
   * Method to get a specified input directory (out of a parameter (if the file is invalid null is returned))
   *
   * @param command - the {@link CommandLine} object containing the parsed command line
   * @param parameter_name - the parameter containing the directory name
   * @param create_if_not_exist - if true: if the directory is not a valid readable directory it is created
   *
   * @return directory object, null if the input parameter is null or the directory is not valid and was not created
   */
  protected File getParameterDirectory(final CommandLine command, final String parameter_name, boolean create_if_not_exist) 
  {
    String directoryname = command.getOptionValue(parameter_name);
    
    if(directoryname != null)
    {
      File directory = new File(directoryname);
      
      // Reached when the path is missing, is a regular file, or is an unreadable directory.
      if( (!directory.exists()) ||
          (!directory.isDirectory()) ||
          (!directory.canRead()))
      {
        if(create_if_not_exist)
        {
          // mkdirs also creates any missing parent directories.
          directory.mkdirs();
          return directory;
        }
        return null;
      }
      
      return directory;
    }
    else
    {
      return null;
    }
  }

}
