/*
 * Command-line entry point that dispatches to the venn and pca subcommands; the required -c option
 * names which one runs, and main passes the arguments to run_main.
 */
package at.ixdavan.genome.biojava.cli.cmd.visualization;

import at.ixdavan.genome.biojava.cli.AbstractCommandLineProgram;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class VisualizationCLP extends AbstractCommandLineProgram
{

  @Override
  public String getProgramName()
  {
    return "visualization";
  }

  @Override
  public String getUsageMessage()
  {
    return "visualization... ";
  }

  @Override
  public void setSubCommands()
  {
    // These keys must match the names listed in the -c option help; only the local commands are
    // registered here.
    sub_command_map_.put("venn", new VennDiagramCreatorCommand());
    sub_command_map_.put("pca", new PCACalculatorCommand());
  }


  @Override
  public Options getAllCommonOptions()
  {
    Options all_common_options=new Options();

    Option option=new Option("c","command",true,"define one of these commands:\n\t[ venn, pca ]");
    option.setRequired(true);
    all_common_options.addOption(option);

    return all_common_options;
  }


  public static void main(String[] args) {

    VisualizationCLP visualizationCLP = new VisualizationCLP();
    visualizationCLP.run_main(args);

  }
}
