/*
 * Runs PCA locally on a matrix stored as text. executeCommand reads the input file into a
 * FloatMatrix and runs the PCA calculation. It writes the principal component matrix to the
 * required output path, then writes the S, U and V matrices to whichever optional paths were
 * given. checkParameters validates the input file first, and both methods return null on success
 * or an error message.
 */
package at.ixdavan.genome.biojava.cli.cmd.visualization;

import at.ixdavan.genome.biojava.cli.AbstractCommand;
import at.ixdavan.genome.biojava.cli.CommandIntegrityException;
import at.ixdavan.genome.charts.FloatMatrix;
import at.ixdavan.genome.charts.pca.PCA;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class PCACalculatorCommand extends AbstractCommand
{

  @Override
  public String checkParameters(CommandLine command )
  {
    String result        = null;

    // Only the input file is checked; the output paths are created when they are written.
    result  = checkFileValidityOfFileParameter(command,"i");

    if ( result != null ) {return result;}

    return result;
  }

  @Override
  public Options getCommandSpecificOptions() throws CommandIntegrityException
  {
    Options extract_options=new Options();

    Option option=null;

    option=new Option("i","inputfile",true,"path to the inputfile");
    option.setRequired(true);
    extract_options.addOption(option);

    option=new Option("o","outputfile",true,"path to the outputfile");
    option.setRequired(true);
    extract_options.addOption(option);

    option=new Option("so","Soutputfile",true,"path to the outputfile for the S matrix");
    option.setRequired(false);
    extract_options.addOption(option);

    option=new Option("uo","Uoutputfile",true,"path to the outputfile for the U matrix");
    option.setRequired(false);
    extract_options.addOption(option);

    option=new Option("vo","Voutputfile",true,"path to the outputfile for the V matrix");
    option.setRequired(false);
    extract_options.addOption(option);

    return extract_options;
  }


  @Override
  public String executeCommand( CommandLine command, Options parameters)
  {
    String ret               = null;

    File                input_filename              = getParameterFile(command, "i");
    String  output_filename=command.getOptionValue("o");
    // These use the short option names; an optional option that is absent yields null, which skips
    // writing that matrix below.
    String  s_output_filename=command.getOptionValue("so");
    String  u_output_filename=command.getOptionValue("uo");
    String  v_output_filename=command.getOptionValue("vo");

    try
    {
      System.out.println("Reading input matrix from "+input_filename.getAbsolutePath());
      FileInputStream is=new FileInputStream(input_filename);
      InputStreamReader reader=new InputStreamReader(is);
      BufferedReader br=new BufferedReader(reader);
      FloatMatrix inputmatrix=FloatMatrix.read(br);
      br.close();
      reader.close();
      is.close();

      System.out.println("Read matrix "+inputmatrix.m+"x"+inputmatrix.n);


      PCA pca=new PCA(inputmatrix);
      System.out.println("Start PCA calculation");
      // getPCMatrix and the S, U and V getters are called only after this calculation has run.
      pca.calculatePCATask();

      FloatMatrix result=pca.getPCMatrix();

      System.out.println("Finished. Resulting matrix "+result.m+"x"+result.n);

      System.out.println("Writing resulting matrix to "+output_filename);

      // PrintWriter creates the file, or truncates it if it already exists.
      PrintWriter writer=new PrintWriter(new File(output_filename));
      result.print(writer,1,10);
      writer.close();

      // Files are written in the order PC, S, U, V; if writing S throws, U and V are not written,
      // while the PC file already exists on disk.
      if(s_output_filename!=null)
      {
        System.out.println("Writing S matrix to "+s_output_filename);
        writer=new PrintWriter(new File(s_output_filename));
        pca.getS().print(writer,1,10);
        writer.close();
      }
      if(u_output_filename!=null)
      {
        System.out.println("Writing U matrix to "+u_output_filename);
        writer=new PrintWriter(new File(u_output_filename));
        pca.getU().print(writer,1,10);
        writer.close();
      }
      if(v_output_filename!=null)
      {
        System.out.println("Writing V matrix to "+v_output_filename);
        writer=new PrintWriter(new File(v_output_filename));
        pca.getV().print(writer,1,10);
        writer.close();
      }


    }
    catch(Exception e)
    {
      // Any failure in reading, computing or writing is printed and its message returned; on
      // success ret stays null.
      e.printStackTrace();
      ret=e.getMessage();
    }
    return ret;
  }

}
