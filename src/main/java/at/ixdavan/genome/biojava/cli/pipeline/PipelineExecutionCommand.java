package at.ixdavan.genome.biojava.cli.pipeline;

import at.ixdavan.genome.biojava.cli.CommandIntegrityException;
import at.ixdavan.genome.biojava.cli.report.BulkWriteCommandReportChangedListener;
import at.ixdavan.genome.biojava.util.ClusterClientHelper;
import at.ixdavan.genome.clusterclient.ClusterJobInterface;
import at.ixdavan.genome.clusterclient.exception.ClusterJobException;
import at.ixdavan.genome.clusterclient.exception.ClusterServiceException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * 
 * This command executes a Pipeline.
 * 
 */

public class PipelineExecutionCommand extends AbstractPipelineCommand
{

	private PipelineInterface pipeline_ = null;

	public PipelineExecutionCommand(PipelineInterface pipeline)
	{
		pipeline_ = pipeline;
	}

	@Override
	public String getCommandName()
	{
		if (pipeline_ != null)
		{
			return "PipelineExecutionCommand running [" + pipeline_.getPipelineName() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		else
		{
			return null;
		}
	}

	@Override
	protected Options getCommandSpecificOptionsImplementation()
	{
		if (pipeline_ != null)
		{
			return pipeline_.getPipelineOptions();
		}
		else
		{
			return null;
		}
	}

	@Override
	protected String initializeCommandImplementation(CommandLine command, Options parameters)
	{
		if (pipeline_ != null)
		{
			return pipeline_.initializePipeline(command, parameters);
		}
		else
		{
			return "Pipeline is null/not initialzied"; //$NON-NLS-1$
		}
	}

	@Override
	public String checkParameters(CommandLine command)
	{
		if (pipeline_ != null)
		{
			return pipeline_.checkParameters(command);
		}
		else
		{
			return "Pipeline is null/not initialzied"; //$NON-NLS-1$
		}
	}

	@Override
	protected String executeCommandImplementation(CommandLine command, Options parameters)
	{
		String return_value = null;

		// Register for progress of current command
		File reportfile = new File(super.getOutputDirectory(), "report.xml"); //$NON-NLS-1$
		// The listener is attached before the null-pipeline check, so a report file is written
		// even when execution fails immediately.
		new BulkWriteCommandReportChangedListener(reportfile).add(report_, true);

		report_.fireListeners();

		// if no pipeline was set error out at this point
		if (pipeline_ == null)
		{
			return "Pipeline is null/not initialized"; //$NON-NLS-1$
		}

		try
		{
			printMessage("== Pipeline - (" + pipeline_.getPipelineName() + ")- with " + pipeline_.getAmountOfSteps() + " Steps ==\n\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			// Steps already marked complete are skipped, so a rerun resumes at the first
			// unfinished position.
			while (pipeline_.hasNext())
			{
				// check if already done
				if (!pipeline_.isCurrentPipelinePositionCompleted())
				{

					// Get all execution units for the current position
					Map<String, PipelineExecutionUnit> current_execution_units = pipeline_.getCurrentPipelinePositionsExecutionUnits();

					// if we recieved a execution unt, else do nothing
					if (current_execution_units != null && !current_execution_units.isEmpty())
					{
						printMessage("== Step (" //$NON-NLS-0$
								+ pipeline_.getCurrentPipelinePosition()
								+ "/" //$NON-NLS-0$
								+ pipeline_.getAmountOfSteps()
								+ ") = " //$NON-NLS-0$
								+ pipeline_.getCurrentPipelinePositionsCommand().getCommandName()
								+ " =================================================\n"); //$NON-NLS-0$

						// A non-null result aborts the whole pipeline; later steps and cleanup do
						// not run.
						return_value = executeOptimizedPipelineCommand(current_execution_units);

						// check for error, if error occurred the return error is not null
						if (return_value != null)
						{
							// if error occurred return error
							return return_value;
						}

						printMessage("== Step (" + pipeline_.getCurrentPipelinePosition() + "/" + pipeline_.getAmountOfSteps() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								+ ") = Completed ===========================================================\n"); //$NON-NLS-1$

						return_value = pipeline_.finalizeCurrentStep(current_execution_units);

						// check for error, if error occurred the return error is not null
						if (return_value != null)
						{
							// if error occurred return error
							return return_value;
						}
					}
					else
					{
						printMessage("== Step (" //$NON-NLS-0$
								+ pipeline_.getCurrentPipelinePosition()
								+ "/" //$NON-NLS-0$
								+ pipeline_.getAmountOfSteps()
								+ ") = Nothing to be done ==================================================\n"); //$NON-NLS-0$

						return_value = pipeline_.finalizeCurrentStep(null);

						// check for error, if error occurred the return error is not null
						if (return_value != null)
						{
							// if error occurred return error
							return return_value;
						}
					}
				}
				else
				{
					printMessage("== Step (" //$NON-NLS-0$
							+ pipeline_.getCurrentPipelinePosition()
							+ "/" //$NON-NLS-0$
							+ pipeline_.getAmountOfSteps()
							+ ") = Already Completed ===================================================\n"); //$NON-NLS-0$
				}

				// Advancing happens for every branch, including already-completed and empty steps.
				pipeline_.goToNext();
			}

			// Cleaning
			printMessage("\n== Cleaning:"); //$NON-NLS-1$

			// Cleanup runs only when the option is absent and the last finalize result was null.
			if (!pipeline_.getPipelineCommandLine().hasOption("autocleanup-disabled") && return_value == null) //$NON-NLS-1$
			{
				// Cleanup
				pipeline_.cleanupPipeline(command, parameters);
				printMessage(" Done\n"); //$NON-NLS-1$
			}
			else
			{
				printMessage(" Disabled\n"); //$NON-NLS-1$
			}

			printMessage("\n== Pipeline - (" + pipeline_.getPipelineName() + ")- Completed ==\n\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		catch (PipelineExecutionException e)
		{
			// Pipeline exceptions are turned into an error string rather than propagated.
			e.printStackTrace();
			return e.getMessage();
		}

		return null;
	}

	/**
	 * This method executes the commands that are necessary for a step that don't need any jobs submitted.
	 * 
	 * @param execution_units
	 *            a list of sequential commands that are executed one after the other
	 */
	private void executeSequentialPipelineCommand(Map<String, PipelineExecutionUnit> execution_units)
	{

		// A null map throws at the loop below.
		// Units with a null value are skipped silently.
		for (Entry<String, PipelineExecutionUnit> tuple : execution_units.entrySet())
		{
			String key = tuple.getKey();
			PipelineExecutionUnit execution_unit = tuple.getValue();

			if (execution_unit != null)
			{
				AbstractPipelineCommand current_command = execution_unit.getCommand();
				Options options = null;

				try
				{
					options = current_command.getCommandSpecificOptions();
				}
				catch (CommandIntegrityException e)
				{
					e.printStackTrace();
					execution_unit.setErrorMessage(e.getMessage());
					execution_unit.setCommand(current_command);
					execution_units.put(key, execution_unit);

					// if error occurs just quit
					return;
				}

				// Execution errors are recorded per unit and do not stop the remaining units.
				String result_string = current_command.executeCommand(execution_unit.createCommandLine(), options);
				execution_unit.setErrorMessage(result_string);
				execution_unit.setCommand(current_command);
				execution_units.put(key, execution_unit);
			}
		}
	}

	/**
	 * This method handles a list of execution units.
	 * 
	 * The execution units are divided in two categories. The first category are all AbstractPipelineCommand's that are
	 * executed in a sequential way. The other are commands that are cluster basded and can be executed in parralel,
	 * that is submitting jobs to the cluster. Those jobs are then used to check when a single command is done.
	 * 
	 * All cluster jobs are submitted first, then the sequential commands are executed, and after that the cluster jobs
	 * are waited for and fetched.
	 * 
	 * 
	 * @param execution_units
	 *            a list of execution units for one step
	 * @return a string, in the case that an error occured, null if no error occured.
	 */
	private String executeOptimizedPipelineCommand(Map<String, PipelineExecutionUnit> execution_units)
	{
		String error_string = null;
		AbstractClusterPipelineCommand cluster_command = null;

		// initialize all commands
		printMessage("\tInitializing necessary command jobs:\n"); //$NON-NLS-1$

		File stepreportfile = new File(pipeline_.getCurrentPipelinePositionsOutputPath(), "report.xml"); //$NON-NLS-1$
		BulkWriteCommandReportChangedListener reportlistener = new BulkWriteCommandReportChangedListener(stepreportfile);

		for (Entry<String, PipelineExecutionUnit> tuple : execution_units.entrySet())
		{
			String execution_name = tuple.getKey();
			PipelineExecutionUnit execution_unit = tuple.getValue();

			// If command is null, remember the error
			if (execution_unit.getCommand() == null)
			{
				error_string = "executeCommand (Command not Set)"; //$NON-NLS-1$
			}
			else
			{
				reportlistener.add(execution_unit.getCommand().getReport(), true);
			}

			// error_string is never reset inside the loop, so once one unit fails, every later
			// unit skips initialization and gets the same message, and the step ends below.
			if (error_string == null)
			{
				CommandLine cli = execution_unit.getCommandLine();
				Options options = null;

				try
				{
					options = execution_unit.getCommand().getCommandSpecificOptions();
				}
				catch (CommandIntegrityException e)
				{
					e.printStackTrace();
					error_string = e.getMessage();
				}

				if (error_string == null)
				{
					error_string = execution_unit.getCommand().initCommand(cli, options);

				}
			}

			// check for errors and store them on the unit
			if (error_string != null)
			{
				execution_unit.setErrorMessage(error_string);
			}

			// Replaces the value for an existing key, which is allowed during entrySet iteration
			// because the map is not structurally changed.
			execution_units.put(execution_name, execution_unit);
		}

		// a failed initialization ends the step before any job is submitted or command executed
		if (error_string != null)
		{
			return error_string;
		}

		// divide execution units into cluster commands first and other commands (serial)
		Map<String, PipelineExecutionUnit> cluster_execution_units = new HashMap<String, PipelineExecutionUnit>();
		Map<String, PipelineExecutionUnit> sequential_execution_units = new HashMap<String, PipelineExecutionUnit>();

		// "sort" all execution units into sequential and cluster command execution units
		for (Entry<String, PipelineExecutionUnit> tuple : execution_units.entrySet())
		{
			String execution_name = tuple.getKey();
			PipelineExecutionUnit execution_unit = tuple.getValue();

			// check if cluster base command
			if (execution_unit.getCommand() instanceof AbstractClusterPipelineCommand)
			{
				cluster_execution_units.put(execution_name, execution_unit);
			}
			else
			{ // otherwise sequential
				sequential_execution_units.put(execution_name, execution_unit);
			}
		}

		// Keys are "<unit name>#<job key>", so job keys from different commands cannot collide;
		// e.g. unit "align" with job "3" becomes "align#3".
		Map<String, ClusterJobInterface> common_job_map = new HashMap<>();

		// first submit all jobs
		// submit all cluster command parts and execute sequential pipeline parts later
		// push all cluster job maps in a common job map and add the token name as prefix
		// all cluster jobs are submitted at once
		if (cluster_execution_units != null && !cluster_execution_units.isEmpty())
		{
			printMessage("\tSubmitting all parallel cluster jobs:"); //$NON-NLS-1$
			for (Entry<String, PipelineExecutionUnit> tuple : cluster_execution_units.entrySet())
			{
				String cluster_execution_name = tuple.getKey();
				PipelineExecutionUnit cluster_execution_unit = tuple.getValue();

				cluster_command = (AbstractClusterPipelineCommand) cluster_execution_unit.getCommand();

				try
				{
					cluster_command.submitJobs(cluster_command.getAllRegisteredClusterJobs());
					printMessage("."); //$NON-NLS-1$
				}
				catch (ClusterServiceException e)
				{
					e.printStackTrace();
					error_string = e.getExceptionMessage();
				}
				catch (ClusterJobException e)
				{
					e.printStackTrace();
					error_string = e.getExceptionMessage();
				}

				if (error_string != null)
				{
					cluster_execution_unit.setErrorMessage(error_string);
					// A submit failure returns at once and cancels the jobs already submitted by
					// earlier units.
					try
					{
						if (!common_job_map.isEmpty())
							cluster_command.getClusterClient().deleteMultipleJobs(common_job_map.values());
					}
					catch (ClusterServiceException e)
					{
						e.printStackTrace();
					}
					return error_string;
				}

				// add all commands to common job map for cluster jobs
				for (Entry<String, ClusterJobInterface> submitted_job_tuple : cluster_command.getAllRegisteredClusterJobs()
						.entrySet())
				{

					common_job_map.put(cluster_execution_name + "#" + submitted_job_tuple.getKey(), submitted_job_tuple //$NON-NLS-1$
							.getValue());
				}
				cluster_execution_units.put(cluster_execution_name, cluster_execution_unit);
			}

			// Failing to persist the job map is only logged and does not fail the step.
			if (common_job_map != null && common_job_map.size() > 0)
				try
				{
					// Write ClusterJob mapping to file
					ClusterClientHelper.persistSubmittedJobsMap(common_job_map, pipeline_
							.getCurrentPipelinePositionsOutputPath() + File.separator + "cluster_jobs"); //$NON-NLS-1$
				}
				catch (ClusterJobException e)
				{
					e.printStackTrace();
				}

			printMessage(" Done\n"); //$NON-NLS-1$
		}

		// execute all sequential pipeline parts
		executeSequentialPipelineCommand(sequential_execution_units);

		// wait for all jobs:
		if (!cluster_execution_units.isEmpty())
		{
			printMessage("\tWaiting for all cluster jobs:"); //$NON-NLS-1$

			// Any one cluster command is used to poll and check exit codes for the combined map of
			// all units' jobs.
			PipelineExecutionUnit first_cluster_execution_unit = cluster_execution_units.values().iterator().next();
			cluster_command = (AbstractClusterPipelineCommand) first_cluster_execution_unit.getCommand();

			try
			{
				// Polls once per second with no upper bound; an interruption ends the wait as an
				// error.
				while (!cluster_command.checkForAllJobsDone(common_job_map))
				{
					printMessage("."); //$NON-NLS-1$

					Thread.sleep(1000);
				}

				Map<String, String> exit_code_messages = cluster_command.checkExitCodes(common_job_map);

				if (exit_code_messages.size() > 0)
				{
					error_string = "One or more cluster jobs returned an invalid exit code!"; //$NON-NLS-1$

					for (Entry<String, String> err_entry : exit_code_messages.entrySet())
					{
						// Exit-code keys have the form "<unit name>#<job key>".
						PipelineExecutionUnit unit = execution_units.get(err_entry.getKey().substring(0, err_entry.getKey().lastIndexOf('#')));

						if (unit != null)
						{
							unit.getCommand().getReport().setErrorMessage(err_entry.getValue());
						}
					}
				}
			}
			catch (ClusterServiceException e)
			{
				e.printStackTrace();
				error_string = e.getMessage();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				error_string = e.getMessage();
			}

			// The overall error is stored only on the first cluster unit, not on each failing one.
			first_cluster_execution_unit.setErrorMessage(error_string);
			printMessage(" Done\n"); //$NON-NLS-1$

			if (error_string != null)
			{
				return error_string;
			}
		}

		// Fetch all cluster jobs
		if (!cluster_execution_units.isEmpty())
		{
			printMessage("\tFetching all registered cluster job files:"); //$NON-NLS-1$

			for (Entry<String, PipelineExecutionUnit> tuple : cluster_execution_units.entrySet())
			{
				String cluster_execution_name = tuple.getKey();
				PipelineExecutionUnit cluster_execution_unit = tuple.getValue();

				cluster_command = (AbstractClusterPipelineCommand) cluster_execution_unit.getCommand();

				// The first fetch or cleanup error among the units is the one returned.
				String unit_error = cluster_command.fetchAllRegisteredClusterJobFiles();
				cluster_command.getReport().setFinished();

				if (unit_error == null
						&& cluster_command.isAutoCleanupEnabled(cluster_execution_unit.getCommandLine(), null))
				{
					unit_error = cluster_command.cleanupCommand(cluster_execution_unit.getCommandLine(), null);
				}
				cluster_execution_unit.setErrorMessage(unit_error);
				if (error_string == null)
					error_string = unit_error;
				cluster_execution_units.put(cluster_execution_name, cluster_execution_unit);
				printMessage("."); //$NON-NLS-1$
			}

			printMessage(" Done\n"); //$NON-NLS-1$
		}

		// bring all execution units into the final map
		if (cluster_execution_units != null && !cluster_execution_units.isEmpty())
		{
			for (Entry<String, PipelineExecutionUnit> tuple : cluster_execution_units.entrySet())
			{
				String cluster_execution_name = tuple.getKey();
				PipelineExecutionUnit cluster_execution_unit = tuple.getValue();

				execution_units.put(cluster_execution_name, cluster_execution_unit);
			}
		}

		// also serial units
		if (sequential_execution_units != null && !sequential_execution_units.isEmpty())
		{
			for (Entry<String, PipelineExecutionUnit> tuple : sequential_execution_units.entrySet())
			{
				String serial_execution_name = tuple.getKey();
				PipelineExecutionUnit serial_execution_unit = tuple.getValue();

				execution_units.put(serial_execution_name, serial_execution_unit);
			}
		}

		// Returns null on success; otherwise the first error recorded.
		return error_string;
	}
}
