/*
 * Helpers for command-line tests. They can run a command's option parsing, parameter check and
 * execution directly, or run a whole program while capturing its standard output. They also write
 * and read test files in ISO-8859-1, plain or gzipped.
 */
package at.ixdavan.genome.biojava.cli;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * Runs a command as AbstractCommandLineProgram does, and reads and writes test files.
 */
public class CommandTester
{
  /**
   * @return the error message of checkParameters or executeCommand, null on success
   */
  public static String run(AbstractCommand command, String... args) throws Exception
  {
    Options options = command.getCommandSpecificOptions();
    // A parse error propagates as an exception, not as a returned message.
    CommandLine line = new BasicParser().parse(options, args);
    String error = command.checkParameters(line);
    // executeCommand runs only when checkParameters returned null.
    return error != null ? error : command.executeCommand(line, options);
  }

  /**
   * Runs the program as from the command line.
   *
   * @return what it printed
   */
  public static String runProgram(AbstractCommandLineProgram program, String... args)
  {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // The real stream is restored in finally, so a failing run does not leave System.out
    // redirected for later tests.
    System.setOut(new PrintStream(printed));
    try
    {
      program.run_main(args);
    }
    finally
    {
      System.setOut(out);
    }
    return printed.toString();
  }

  public static String write(File dir, String name, String text) throws IOException
  {
    File file = new File(dir, name);
    // ISO-8859-1 maps each character 0 to 255 to one byte, so readGzip and the tests' own readers
    // give back exactly the text written.
    Files.write(file.toPath(), text.getBytes("ISO-8859-1"));
    return file.getPath();
  }

  public static String readGzip(File file) throws IOException
  {
    InputStream input = new GZIPInputStream(new FileInputStream(file));
    ByteArrayOutputStream content = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    // read returns -1 at the end of the stream, which ends the loop.
    for (int n; (n = input.read(buffer)) > 0;)
      content.write(buffer, 0, n);
    input.close();
    return content.toString("ISO-8859-1");
  }
}
