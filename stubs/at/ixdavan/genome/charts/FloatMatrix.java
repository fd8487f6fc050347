// Stands in for the maker's charts library, which can't be had: a dense matrix kept in a Jama
// matrix, read from and printed as whitespace-separated text.
package at.ixdavan.genome.charts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

import Jama.Matrix;

/**
 * A dense m x n matrix.
 */
public class FloatMatrix
{
  /** Number of rows. */
  public int m;
  /** Number of columns. */
  public int n;

  private final Matrix matrix_;

  /**
   * @param matrix the values
   */
  public FloatMatrix(Matrix matrix)
  {
    matrix_ = matrix;
    m = matrix.getRowDimension();
    n = matrix.getColumnDimension();
  }

  /**
   * @return the values as a Jama matrix
   */
  public Matrix getMatrix()
  {
    return matrix_;
  }

  /**
   * Reads one row per line, values separated by whitespace, up to the first blank line after a row.
   * @param reader the text to read
   * @return the matrix read
   * @throws IOException if the input is empty or a row has another length than the first
   */
  public static FloatMatrix read(BufferedReader reader) throws IOException
  {
    return new FloatMatrix(Matrix.read(reader));
  }

  /**
   * Prints one line per row, each value with the given decimals (US format), right-aligned in
   * width + 2 columns; a blank line comes before and after, so read takes the text back.
   * @param out where to print
   * @param width the column width
   * @param digits the number of decimals
   */
  public void print(PrintWriter out, int width, int digits)
  {
    matrix_.print(out, width, digits);
  }
}
