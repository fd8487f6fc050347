/*
 * Defines a smaller command-line repository manager whose constructor swaps in its own command
 * table. That table covers adding, listing and removing databases, parsing rules, processing,
 * checking, parsing entries, lookup by accession and entry counts. It reuses the parent's common
 * options but rewrites the required command option. Only the program name is overridden; the usage
 * message and the run_main entry point come from the parent classes.
 */
package at.ixdavan.genome.biojava.db.repository;

import at.ixdavan.genome.biojava.db.repository.cmd.AddDatabaseCommand;
import at.ixdavan.genome.biojava.db.repository.cmd.CheckDatabaseCommand;
import at.ixdavan.genome.biojava.db.repository.cmd.DefineParsingRulesCommand;
import at.ixdavan.genome.biojava.db.repository.cmd.GetAllDatabasesCommand;
import at.ixdavan.genome.biojava.db.repository.cmd.GetAllParsingRulesCommand;
import at.ixdavan.genome.biojava.db.repository.cmd.GetAmountOfEntriesByProcessorCommand;
import at.ixdavan.genome.biojava.db.repository.cmd.GetEntriesByAccessionCommand;
import at.ixdavan.genome.biojava.db.repository.cmd.ParseEntriesCommand;
import at.ixdavan.genome.biojava.db.repository.cmd.ProcessDatabaseCommand;
import at.ixdavan.genome.biojava.db.repository.cmd.RemoveDatabaseCommand;

import java.util.Collection;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class MaspectrasRepositoryManager extends RepositoryManager
{
	
	/**
	 * Several keys map to new instances of one command class, so each alias owns a separate
	 * object. Keys match exactly, so "get_all_databases", "getAllDatabases" and "ld" are three
	 * entries.
	 */
	public MaspectrasRepositoryManager()
	{
		// drops the commands RepositoryManager's setSubCommands registered in the super constructor
		sub_command_map_.clear();
		sub_command_map_.put("add_database", new AddDatabaseCommand());
		sub_command_map_.put("ad", new AddDatabaseCommand());
		sub_command_map_.put("add", new AddDatabaseCommand());
		sub_command_map_.put("get_all_databases", new GetAllDatabasesCommand());
		sub_command_map_.put("getAllDatabases", new GetAllDatabasesCommand());
		sub_command_map_.put("ld", new GetAllDatabasesCommand());
		sub_command_map_.put("remove_database", new RemoveDatabaseCommand());
		sub_command_map_.put("rd", new RemoveDatabaseCommand());
		sub_command_map_.put("remove", new RemoveDatabaseCommand());
		sub_command_map_.put("define_parsingrules", new DefineParsingRulesCommand());
		sub_command_map_.put("dparse", new DefineParsingRulesCommand());
		sub_command_map_.put("get_all_parsingrules", new GetAllParsingRulesCommand());
		sub_command_map_.put("gparse", new GetAllParsingRulesCommand());
		// The processing command is registered here as index_refresh, not as RepositoryManager's
		// refresh_index, so only this spelling and proc reach it in this program.
		sub_command_map_.put("index_refresh", new ProcessDatabaseCommand());
		sub_command_map_.put("proc", new ProcessDatabaseCommand());
		sub_command_map_.put("check_database", new CheckDatabaseCommand());
		sub_command_map_.put("cd", new CheckDatabaseCommand());
		sub_command_map_.put("parse_entries", new ParseEntriesCommand());
		sub_command_map_.put("pe", new ParseEntriesCommand());
		sub_command_map_.put("get_entries_by_accession", new GetEntriesByAccessionCommand());
		sub_command_map_.put("ge", new GetEntriesByAccessionCommand());
		sub_command_map_.put("get_amount_of_entries_by_processors_from_database", new GetAmountOfEntriesByProcessorCommand());
		sub_command_map_.put("gnrentd", new GetAmountOfEntriesByProcessorCommand());


	}
	
	/**
	 * Builds a fresh Options so the command option's help text can list this program's commands
	 * while keeping the rest of the parent's options.
	 */
	public Options getAllCommonOptions()
	{
		//new all command options
		Options new_all_common_options = new Options();
		
		//get old options
		Options all_common_options = super.getAllCommonOptions();
		
		//create option command
		Option command_option = new Option("c","command",true,"define one of these commands:\n\t[ add_database| get_all_databases| define_parsingrules| get_all_parsingrules| index_refresh| check_database| parse_entries]");
		command_option.setRequired(true);
		new_all_common_options.addOption(command_option);
		
		//copy all options except command option
		Collection<Option> option_colection = all_common_options.getOptions();
		for (Option option_copy : option_colection)
		{
			// Skips the parent's -c so the new description is the one kept. With
			// RepositoryManager's options this copies -r, -o and -h, giving the four options c, r,
			// o and h.
			if(option_copy.getOpt().compareTo("c")!=0)
			{
				new_all_common_options.addOption(option_copy);
			}
    	}
		
		return new_all_common_options;
	}
	
	public String getProgramName()
	{
		return "msrepomanager";
	}		
	
	/**
	 * main class to run the repository manager
	 * 
	 * @param args
	 */
	public static void main(String[] args)
	{
		// The constructor has already rebuilt the command table before run_main receives the
		// arguments.
		MaspectrasRepositoryManager repomanager = new MaspectrasRepositoryManager();
		repomanager.run_main(args);		
	}
}
