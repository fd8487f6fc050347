/*
 * Stand-in for BufferedRAFReader of the maker's util library (at.ixdavan.genome.util), which can't
 * be had: a buffered line reader with the members this project calls.
 */
package at.ixdavan.genome.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Line reader that returns lines without their terminators ("\n", "\r\n" or "\r").
 */
public class BufferedRAFReader extends BufferedReader
{
  public BufferedRAFReader(Reader in)
  {
    super(in);
  }

  /**
   * Looks ahead at the first line, without consuming it, to find the line terminator in use.
   *
   * @return "\n", "\r\n", "\r", or null if no terminator was found
   */
  public String checkLineTermination() throws IOException
  {
    mark(65536);

    try
    {
      int c;
      while ((c = read()) != -1)
      {
        if (c == '\n')
          return "\n";
        if (c == '\r')
          return read() == '\n' ? "\r\n" : "\r";
      }
      return null;
    }
    finally
    {
      reset();
    }
  }
}
