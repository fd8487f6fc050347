/*
 * Stand-in for FileUtils of the maker's util library (at.ixdavan.genome.util), which can't be had:
 * only the members this project calls, written from their callers.
 */
package at.ixdavan.genome.util;

import at.ixdavan.genome.biojava.exception.GenericEntryReaderException;
import at.ixdavan.genome.biojava.io.GenericEntryReader;
import at.ixdavan.genome.biojava.seq.fasta.FastaFormatDefinition;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.activation.DataHandler;

/**
 * File name and file content helpers.
 */
public class FileUtils
{
  /**
   * Replaces the extension of the last path component (from its last '.') with the given suffix,
   * e.g. "out.bam" and "_unmapped.bam" give "out_unmapped.bam"; a name without extension gets the
   * suffix appended.
   *
   * @return the new name, null for a null name
   */
  public static String replaceFileExtension(String filename, String suffix)
  {
    if (filename == null)
      return null;

    int dot = filename.lastIndexOf('.');
    if (dot <= filename.lastIndexOf(File.separatorChar) || dot <= filename.lastIndexOf('/'))
      return filename + suffix;

    return filename.substring(0, dot) + suffix;
  }

  /**
   * @return the name without the extension of its last path component, e.g. "out/sample.vcf" gives "out/sample"
   */
  public static String removeFileExtension(String filename)
  {
    return replaceFileExtension(filename, "");
  }

  /**
   * @return the last path component, e.g. "dir/sample.bam" gives "sample.bam"
   */
  public static String getFileName(String path)
  {
    return new File(path).getName();
  }

  /**
   * @return the number of entries of the file in the given format
   */
  public static long countEntries(File file, FastaFormatDefinition format) throws IOException, GenericEntryReaderException
  {
    GenericEntryReader<Object> reader = new GenericEntryReader<Object>(new FileInputStream(file), format);
    long entries = 0;

    try
    {
      while (reader.next() != null)
        entries++;
    }
    finally
    {
      reader.close();
    }

    return entries;
  }

  /**
   * @return the number of lines of the file in which the regular expression is found
   */
  public static long countEntries(File file, String pattern) throws IOException
  {
    Pattern regex = Pattern.compile(pattern);
    BufferedReader reader = new BufferedReader(new FileReader(file));
    long entries = 0;

    try
    {
      String line;
      while ((line = reader.readLine()) != null)
      {
        if (regex.matcher(line).find())
          entries++;
      }
    }
    finally
    {
      reader.close();
    }

    return entries;
  }

  /**
   * Collects the files accepted by the filter in the directory and its subdirectories; the
   * directory itself is level 1, so depth 2 also searches its direct subdirectories.
   */
  public static List<File> getSubfiles(File directory, FilenameFilter filter, int depth)
  {
    List<File> files = new ArrayList<File>();
    File[] children = directory.listFiles();

    if (children == null || depth < 1)
      return files;

    for (File child : children)
    {
      if (child.isDirectory())
        files.addAll(getSubfiles(child, filter, depth - 1));
      else if (filter.accept(directory, child.getName()))
        files.add(child);
    }

    return files;
  }

  /**
   * @return the lines of the data handler's content which contain the regular expression, all lines for a null pattern
   */
  public static List<String> readDataHandlerContent(DataHandler data_handler, String pattern) throws IOException
  {
    Pattern regex = pattern == null ? null : Pattern.compile(pattern);
    BufferedReader reader = new BufferedReader(new InputStreamReader(data_handler.getInputStream()));
    List<String> lines = new ArrayList<String>();

    try
    {
      String line;
      while ((line = reader.readLine()) != null)
      {
        if (regex == null || regex.matcher(line).find())
          lines.add(line);
      }
    }
    finally
    {
      reader.close();
    }

    return lines;
  }
}
