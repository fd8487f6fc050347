/*
 * Splicing that does nothing: both splice and findProcessingUnits return null, so callers get
 * neither argument lists nor unit counts.
 */
package at.ixdavan.genome.biojava.cli.pipeline.splicing;

import at.ixdavan.genome.biojava.cli.pipeline.PipelineInterface;

import java.util.List;
import java.util.Map;

public class NullSplicing implements PipelineSplicingInterface {

  public Map<String,List<String>> splice(PipelineInterface pipeline) {
    return null;
  }

  public Map<String, Long> findProcessingUnits(PipelineInterface pipeline){
	  return null;
  }
}
