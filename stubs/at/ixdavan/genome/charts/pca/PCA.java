// Stands in for the maker's charts library, which can't be had: principal component analysis by
// the singular value decomposition of Jama.
package at.ixdavan.genome.charts.pca;

import at.ixdavan.genome.charts.FloatMatrix;

import Jama.Matrix;
import Jama.SingularValueDecomposition;

/**
 * PCA of a matrix whose rows are observations and columns variables: the column-centred matrix is
 * split as U S V', k = min(m, n) components, singular values descending.
 */
public class PCA
{
  private final FloatMatrix input_;
  private FloatMatrix u_;
  private FloatMatrix s_;
  private FloatMatrix v_;

  /**
   * @param input the observations (rows) by variables (columns)
   */
  public PCA(FloatMatrix input)
  {
    input_ = input;
  }

  /**
   * Centres the columns and takes the singular value decomposition.
   */
  public void calculatePCATask()
  {
    double[][] x = input_.getMatrix().getArrayCopy();
    for (int j = 0; j < input_.n; j++)
    {
      double mean = 0;
      for (int i = 0; i < input_.m; i++) mean += x[i][j] / input_.m;
      for (int i = 0; i < input_.m; i++) x[i][j] -= mean;
    }
    // Jama's decomposition needs m >= n; a wide matrix is split through its transpose, X = V S U'.
    boolean wide = input_.m < input_.n;
    Matrix centred = new Matrix(x);
    SingularValueDecomposition svd = (wide ? centred.transpose() : centred).svd();
    u_ = new FloatMatrix(wide ? svd.getV() : svd.getU());
    s_ = new FloatMatrix(svd.getS());
    v_ = new FloatMatrix(wide ? svd.getU() : svd.getV());
  }

  /**
   * @return the principal components (scores) U S, m x k
   */
  public FloatMatrix getPCMatrix()
  {
    return new FloatMatrix(u_.getMatrix().times(s_.getMatrix()));
  }

  /**
   * @return the k x k diagonal matrix of singular values
   */
  public FloatMatrix getS()
  {
    return s_;
  }

  /**
   * @return the left singular vectors, m x k
   */
  public FloatMatrix getU()
  {
    return u_;
  }

  /**
   * @return the loadings (right singular vectors), n x k
   */
  public FloatMatrix getV()
  {
    return v_;
  }
}
