/*
 * Contract for splicing: splice builds lists of strings keyed by name from a calling pipeline, and
 * findProcessingUnits returns counts keyed by name. Both may fail with PipelineExecutionException.
 */
package at.ixdavan.genome.biojava.cli.pipeline.splicing;

import at.ixdavan.genome.biojava.cli.pipeline.PipelineExecutionException;
import at.ixdavan.genome.biojava.cli.pipeline.PipelineInterface;

import java.util.List;
import java.util.Map;

public interface PipelineSplicingInterface {
  public Map<String,List<String>> splice(PipelineInterface calling_pipeline) throws PipelineExecutionException;
  public Map<String, Long> findProcessingUnits(PipelineInterface pipeline) throws PipelineExecutionException;
}
