/*
 * Configures the general repository manager command-line program. setSubCommands fills the
 * inherited command table with each long command name and its short aliases, and
 * getAllCommonOptions declares the options shared by all commands. getProgramName and
 * getUsageMessage supply the tool's name and one-line description. main creates an instance and
 * hands the raw arguments to the inherited run_main.
 */
package at.ixdavan.genome.biojava.db.repository;

import at.ixdavan.genome.biojava.cli.AbstractCommandLineProgram;
import at.ixdavan.genome.biojava.db.repository.cmd.AddAdditionalDatabaseFileCommand;
import at.ixdavan.genome.biojava.db.repository.cmd.AddDatabaseCommand;
import at.ixdavan.genome.biojava.db.repository.cmd.AddProcessorToDatabaseCommand;
import at.ixdavan.genome.biojava.db.repository.cmd.CheckDatabaseCommand;
import at.ixdavan.genome.biojava.db.repository.cmd.DefineParsingRulesCommand;
import at.ixdavan.genome.biojava.db.repository.cmd.DefineProcessorCommand;
import at.ixdavan.genome.biojava.db.repository.cmd.GetAllDatabaseFilesCommand;
import at.ixdavan.genome.biojava.db.repository.cmd.GetAllDatabasesCommand;
import at.ixdavan.genome.biojava.db.repository.cmd.GetAllParsingRulesCommand;
import at.ixdavan.genome.biojava.db.repository.cmd.GetAllProcessorsCommand;
import at.ixdavan.genome.biojava.db.repository.cmd.GetAllProcessorsFromDatabaseCommand;
import at.ixdavan.genome.biojava.db.repository.cmd.GetAmountOfEntriesByProcessorCommand;
import at.ixdavan.genome.biojava.db.repository.cmd.GetEntriesByAccessionCommand;
import at.ixdavan.genome.biojava.db.repository.cmd.InitRepositoryCommand;
import at.ixdavan.genome.biojava.db.repository.cmd.ParseEntriesCommand;
import at.ixdavan.genome.biojava.db.repository.cmd.ProcessDatabaseCommand;
import at.ixdavan.genome.biojava.db.repository.cmd.RemoveDatabaseCommand;
import at.ixdavan.genome.biojava.db.repository.cmd.RemoveProcessorCommand;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class RepositoryManager extends AbstractCommandLineProgram
{
	/**
	 * Each alias gets its own new command instance, so two aliases of one command share no object.
	 * Keys match as given, case included: "getAllDatabases" sits beside "get_all_databases" and
	 * "ld" as a separate key.
	 */
	public void setSubCommands()
	{
		// Only this class registers repository initialisation; MaspectrasRepositoryManager clears
		// this table and adds neither i nor init.
		sub_command_map_.put("i", new InitRepositoryCommand());
		sub_command_map_.put("init", new InitRepositoryCommand());

		sub_command_map_.put("add_database", new AddDatabaseCommand());
		sub_command_map_.put("ad", new AddDatabaseCommand());
		sub_command_map_.put("add", new AddDatabaseCommand());
		sub_command_map_.put("remove_database", new RemoveDatabaseCommand());
		sub_command_map_.put("rd", new RemoveDatabaseCommand());
		sub_command_map_.put("remove", new RemoveDatabaseCommand());

		sub_command_map_.put("add_additional_file", new AddAdditionalDatabaseFileCommand());
		sub_command_map_.put("af", new AddAdditionalDatabaseFileCommand());

		sub_command_map_.put("get_all_databasefiles", new GetAllDatabaseFilesCommand());
		sub_command_map_.put("gdbfile", new GetAllDatabaseFilesCommand());

		sub_command_map_.put("get_all_databases", new GetAllDatabasesCommand());
		sub_command_map_.put("getAllDatabases", new GetAllDatabasesCommand());
		sub_command_map_.put("ld", new GetAllDatabasesCommand());

		sub_command_map_.put("define_parsingrules", new DefineParsingRulesCommand());
		sub_command_map_.put("dparse", new DefineParsingRulesCommand());
		sub_command_map_.put("get_all_parsingrules", new GetAllParsingRulesCommand());
		sub_command_map_.put("gparse", new GetAllParsingRulesCommand());

		// Three keys reach the processor definition command: define_processor, dp and dproc.
		sub_command_map_.put("define_processor", new DefineProcessorCommand());
		sub_command_map_.put("dp", new DefineProcessorCommand());
		sub_command_map_.put("dproc", new DefineProcessorCommand());
		sub_command_map_.put("remove_processor", new RemoveProcessorCommand());
		sub_command_map_.put("rproc", new RemoveProcessorCommand());
		sub_command_map_.put("get_all_processors", new GetAllProcessorsCommand());
		sub_command_map_.put("gproc", new GetAllProcessorsCommand());

		sub_command_map_.put("add_processor_to_database", new AddProcessorToDatabaseCommand());
		sub_command_map_.put("aprocd", new AddProcessorToDatabaseCommand());
		sub_command_map_.put("get_all_processor_from_database", new GetAllProcessorsFromDatabaseCommand());
		sub_command_map_.put("gprocd", new GetAllProcessorsFromDatabaseCommand());
		sub_command_map_.put("get_amount_of_entries_by_processors_from_database", new GetAmountOfEntriesByProcessorCommand());
		sub_command_map_.put("gnrentd", new GetAmountOfEntriesByProcessorCommand());
		// Four names reach the processing command. refresh_index is spelled differently from the
		// index_refresh key in MaspectrasRepositoryManager.
		sub_command_map_.put("run_all_processor_off_database", new ProcessDatabaseCommand());
		sub_command_map_.put("process_database", new ProcessDatabaseCommand());
		sub_command_map_.put("refresh_index", new ProcessDatabaseCommand());
		sub_command_map_.put("proc", new ProcessDatabaseCommand());
		sub_command_map_.put("check_database", new CheckDatabaseCommand());
		sub_command_map_.put("cd", new CheckDatabaseCommand());
		sub_command_map_.put("parse_entries", new ParseEntriesCommand());
		sub_command_map_.put("pe", new ParseEntriesCommand());
		sub_command_map_.put("get_entries_by_accession", new GetEntriesByAccessionCommand());
		sub_command_map_.put("ge", new GetEntriesByAccessionCommand());

	}

	/**
	 * A new Options object is built on each call, so changing the returned set does not affect
	 * later results. MaspectrasRepositoryManager filters this set by the short name c.
	 */
	public Options getAllCommonOptions()
	{
		// create new options
		Options options = new Options();
		// Required and takes a value. The listed names are help text only; commons-cli does not
		// check them against the command table.
		Option option = new Option("c","command",true,"define one of these commands:\n\t[ init| add_database| get_all_databases| remove_database | check_database| add_additional_file| define_processor| remove_processor| get_all_processors| add_processor_to_database | get_all_processor_from_database | run_all_processor_off_database | define_parsingrules| get_all_parsingrules| parse_entries | get_entries_by_accession ]");
		option.setRequired(true);
		options.addOption(option);

		// If -r is absent, parsing fails with a missing-option error.
		option = new Option("r","repository",true,"[path] path to the repository directory");
		option.setRequired(true);
		options.addOption(option);

		// Optional, but it takes a value, so -o given as the last argument with no file name is a
		// parse error.
		option = new Option("o","outputfile",true,"[filename] optional for the output file");
		options.addOption(option);

		// A flag without a value. Since -c and -r are required, -h alone still fails parsing
		// unless both are also given.
		option = new Option("h","help",false,"get help for each command");
		options.addOption(option);

		return options;
	}

	public String getProgramName()
	{
		return "repomanager";
	}

	public String getUsageMessage()
	{
		return "repomanager... manages a repository of flatfile databases with different processors";
	}

	/**
	 * main class to run the repository manager
	 * 
	 * @param args
	 */
	public static void main(String[] args)
	{
		RepositoryManager repomanager = new RepositoryManager();
		repomanager.run_main(args);
	}
}
