package at.ixdavan.genome.biojava.cli.pipeline;

import at.ixdavan.genome.biojava.cli.CommandIntegrityException;

import java.util.List;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.ParseException;

/**
 * This class represents all the necessary entities for the execution of a step in the pipeline
 * 
 * 
 */

public class PipelineExecutionUnit
{
	private String name = null;
	private List<String> arguments = null;
	private AbstractPipelineCommand command = null;
	private String errorMessage = null;

	/**
	 * @return the name
	 */
	protected String getName()
	{
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	protected void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @return the arguments
	 */
	protected List<String> getArguments()
	{
		return arguments;
	}

	/**
	 * @param arguments
	 *            the arguments to set
	 */
	protected void setArguments(List<String> arguments)
	{
		this.arguments = arguments;
	}

	/**
	 * @return the command
	 */
	protected AbstractPipelineCommand getCommand()
	{
		return command;
	}

	/**
	 * @param command
	 *            the command to set
	 */
	protected void setCommand(AbstractPipelineCommand command)
	{
		this.command = command;
	}

	/**
	 * @return the errorMessage
	 */
	protected String getErrorMessage()
	{
		return errorMessage;
	}

	/**
	 * @param errorMessage
	 *            the errorMessage to set
	 */
	protected void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	/**
	 * Parsed once on first use; a failed parse leaves null and is retried on the next call.
	 */
	private CommandLine commandline_cache = null;

	public CommandLine getCommandLine()
	{
		if (commandline_cache == null)
		{
			commandline_cache = createCommandLine();
		}

		return commandline_cache;
	}

	/**
	 * Parses the arguments against the command's own options; returns null when the command or
	 * arguments are missing, or on any parse or options error.
	 */
	public CommandLine createCommandLine()
	{
		if (command != null && arguments != null)
		{
			CommandLineParser parser = new BasicParser();

			try
			{
				return parser.parse(command.getCommandSpecificOptions(), convertIntoArray(arguments));
			}
			catch (ParseException pe)
			{
				pe.printStackTrace();
				return null;
			}
			catch (CommandIntegrityException e)
			{
				e.printStackTrace();
				return null;
			}
		}

		return null;
	}

	private String[] convertIntoArray(List<String> list)
	{
		if (list == null)
			return null;

		return list.toArray(new String[list.size()]);
	}
}
