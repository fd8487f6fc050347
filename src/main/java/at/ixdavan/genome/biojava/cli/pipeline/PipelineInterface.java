/*
 * Declares a pipeline walked step by step with an internal cursor. The executor loops while
 * hasNext(), skips positions where isCurrentPipelinePositionCompleted() is true, otherwise runs
 * the execution units from getCurrentPipelinePositionsExecutionUnits() and calls
 * finalizeCurrentStep(), then goToNext(). After the loop it calls cleanupPipeline() unless the
 * pipeline command line has autocleanup-disabled. The executor treats a non-null String returned
 * from these calls as an error message.
 */
package at.ixdavan.genome.biojava.cli.pipeline;

import java.util.List;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public interface PipelineInterface
{
	public String getPipelineName();
	
	public Options getPipelineOptions();

	public String checkParameters(CommandLine command);

	public String initializePipeline(CommandLine command, Options parameters);

	public Map<String, PipelineExecutionUnit> getCurrentPipelinePositionsExecutionUnits()
			throws PipelineExecutionException;

	/**
	 * The executor calls this once per position it runs, passing null when the position produced
	 * no execution units; a non-null result stops the run.
	 */
	public String finalizeCurrentStep(Map<String, PipelineExecutionUnit> execution_units);

	public String cleanupPipeline(CommandLine command, Options parameters);

	public int getAmountOfSteps();

	public int getCurrentPipelinePosition();

	public boolean isCurrentPipelinePositionCompleted();

	public String getCurrentPipelinePositionsOutputPath();

	public String getOutputPathAtPosition(int position) throws PipelineExecutionException;

	public AbstractPipelineCommand getCommandAtPosition(int position) throws PipelineExecutionException;

	public AbstractPipelineCommand getCurrentPipelinePositionsCommand() throws PipelineExecutionException;

	public int getCommandPosition(String command_name) throws PipelineExecutionException;

	public List<AbstractPipelineCommand> getPipelineComponents();

	public CommandLine getPipelineCommandLine();

	public boolean hasNext();

	public void goToNext();
}
