/*
 * Base class for pipeline splicing steps, with static helpers that subclasses use to build
 * argument lists for the next pipeline step. Argument helpers normalise switches to "-x" or
 * "--name" form and copy option values from the pipeline's command line when present. Other
 * helpers locate the "cluster_jobs" file a step wrote into its output directory and read it back
 * as a job map. They derive a tag from each job name and count the FASTA entries or pattern
 * matches in the tag's output file, which gives per-tag processing unit counts. Subclasses supply
 * splice and may override findProcessingUnits, which returns null here.
 */
package at.ixdavan.genome.biojava.cli.pipeline.splicing;

import at.ixdavan.genome.biojava.cli.pipeline.PipelineExecutionException;
import at.ixdavan.genome.biojava.cli.pipeline.PipelineInterface;
import at.ixdavan.genome.biojava.exception.GenericEntryReaderException;
import at.ixdavan.genome.biojava.seq.fasta.FastaFormatDefinition;
import at.ixdavan.genome.biojava.util.ClusterClientHelper;
import at.ixdavan.genome.clusterclient.ClusterJobInterface;
import at.ixdavan.genome.clusterclient.exception.ClusterJobException;
import at.ixdavan.genome.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.cli.CommandLine;

public abstract class AbstractPipelineSplicing implements PipelineSplicingInterface {

  public abstract Map<String, List<String>> splice(PipelineInterface pipeline)
      throws PipelineExecutionException;

  /**
   * Always adds the switch. The value follows it only when non-null, so passing null produces a
   * bare flag such as "--autocleanup-disabled".
   */
  protected static void addArgument(List<String> arguments, String argument_switch, String value) {
    addArgument(arguments, argument_switch);
    if (value != null)
      arguments.add(value);
  }

  protected static void addArgument(List<String> arguments, String argument_switch) {
    // Any switch that already starts with a dash is kept unchanged. Otherwise one character gets a
    // single dash ("o" becomes "-o") and longer names get two ("outputdirectory" becomes
    // "--outputdirectory").
    if (argument_switch.startsWith("-") || argument_switch.startsWith("--"))
      arguments.add(argument_switch);
    else if (argument_switch.length() == 1)
      arguments.add("-" + argument_switch);
    else
      arguments.add("--" + argument_switch);
  }

  protected static void handOverArgument(List<String> arguments, String name,
      PipelineInterface pipeline) {
    handOverArgument(arguments, name, null, pipeline);
  }

  /**
   * Copies one option from the pipeline command line into the argument list, optionally under a
   * new name. For example, source "clusterpropsfile" with destination "c" adds "-c" followed by
   * that option's value. Nothing is added when the pipeline has no command line or the option was
   * not given. An option given without a value adds only the switch.
   */
  protected static void handOverArgument(List<String> arguments, String source_name,
      String destination_name, PipelineInterface pipeline) {
    // If there is a destination name, write the argument with the destination name
    String internal_destination_name = source_name;
    if (destination_name != null)
      internal_destination_name = destination_name;

    CommandLine pipeline_command_line = pipeline.getPipelineCommandLine();
    if ((pipeline_command_line != null) && (pipeline_command_line.hasOption(source_name)))
      addArgument(arguments, internal_destination_name, pipeline_command_line
          .getOptionValue(source_name));
  }

  protected static List<String> initializeDefaultArguments(PipelineInterface pipeline) {
    return initializeDefaultArguments(pipeline, true);
  }

  protected static List<String> initializeDefaultArguments(PipelineInterface pipeline,
      boolean includeOutputdirectory) {
    List<String> arguments = new ArrayList<String>();
    // The output directory is handed over only when requested and set, and always before the
    // cluster properties file. The resulting list therefore starts with these entries in that
    // order, and callers append step-specific arguments after them.
    if (includeOutputdirectory && (getPipelineOptionValue(pipeline, "outputdirectory") != null))
      handOverArgument(arguments, "outputdirectory", pipeline);

    // Hand over the property file for the cluster
    if (getPipelineOptionValue(pipeline, "clusterpropsfile") != null)
      handOverArgument(arguments, "clusterpropsfile", pipeline);
    return arguments;
  }

  protected static void setNoCleanupArgument(List<String> arguments) {
    // A flag without a value, appended wherever the caller is in building the list.
    addArgument(arguments, "autocleanup-disabled");
  }

  protected static String getPipelineOptionValue(PipelineInterface pipeline, char opt) {
    return getPipelineOptionValue(pipeline, Character.toString(opt));
  }

  /**
   * Both the char and String forms return null when the pipeline has no command line, the same as
   * when the option is missing.
   */
  protected static String getPipelineOptionValue(PipelineInterface pipeline, String opt) {
    CommandLine pipeline_command_line = pipeline.getPipelineCommandLine();
    if (pipeline_command_line != null) {
      return pipeline_command_line.getOptionValue(opt);
    }
    return null;
  }

  protected static boolean hasPipelineOption(PipelineInterface pipeline, char opt) {
    return hasPipelineOption(pipeline, Character.toString(opt));
  }

  /**
   * Returns false when there is no command line at all, so callers need no separate null check.
   */
  protected static boolean hasPipelineOption(PipelineInterface pipeline, String opt) {
    CommandLine pipeline_command_line = pipeline.getPipelineCommandLine();
    if (pipeline_command_line != null) {
      return pipeline_command_line.hasOption(opt);
    }
    return false;
  }

  /**
   * Reads back the job map saved in the given step's "cluster_jobs" file. A read failure is
   * printed and rethrown as PipelineExecutionException naming the step number.
   */
  public static Map<String, ClusterJobInterface> readJobsFromStep(PipelineInterface pipeline,
      int step) throws PipelineExecutionException {
    String jobs_path = getJobsFilePath(pipeline, step);
    Map<String, ClusterJobInterface> jobs = null;
    try {
      jobs = ClusterClientHelper.readSubmittedJobsMap(jobs_path);
    }
    catch (ClusterJobException e) {
      e.printStackTrace();
      throw new PipelineExecutionException("Cant't read the Job input from step " + step, e);
    }
    return jobs;
  }

  public static String getJobsFilePath(PipelineInterface pipeline, int step)
      throws PipelineExecutionException {
    // Appends the fixed file name to the step's output path. For example, an output path
    // "out/step2" gives "out/step2/cluster_jobs".
    return pipeline.getOutputPathAtPosition(step) + File.separator + "cluster_jobs";
  }

  /**
   * True only when the path names an existing, readable regular file. A directory or an unreadable
   * file at that path counts as absent.
   */
  public static boolean existsJobsFile(PipelineInterface pipeline, int step)
      throws PipelineExecutionException {
    String jobs_path = getJobsFilePath(pipeline, step);
    if (jobs_path != null) {
      File jobs_file = new File(jobs_path);
      if ((jobs_file != null) && (jobs_file.exists()) && (jobs_file.canRead())
          && (jobs_file.isFile()))
        return true;
      else
        return false;
    }
    else {
      return false;
    }
  }

  /**
   * Returns the text before the first '#' when the line splits into at least two parts. "s1#blat"
   * gives "s1", "a#b#c" gives "a", and "#x" gives an empty string. A line with no '#' is returned
   * whole, and so is "abc#", because split drops the trailing empty part and leaves a single
   * element.
   */
  public static String extractCommandSpecificName(String line) {
    String[] tag_array = line.split("#");
    if ((tag_array != null) && (tag_array.length >= 2))
      return tag_array[0];
    else
      return line;
  }

  public Map<String, Long> findProcessingUnits(PipelineInterface pipeline)
      throws PipelineExecutionException {
    return null;
  }

  /**
   * Reads a ';'-separated list of paths from the named option. For example, "a.fa;b.fa" gives two
   * files. If any one path fails checkFileValidity the whole result is null. The result is also
   * null when the option is absent or no files remain, so a non-null result is never empty.
   */
  protected static List<File> getParameterFiles(CommandLine command, String parameter_name) {
    String inputfilenamelist = command.getOptionValue(parameter_name);
    if (inputfilenamelist != null) {
      String[] inputfilenames = inputfilenamelist.split(";");

      ArrayList<File> inputfiles = new ArrayList<File>();
      for (String inputfilename : inputfilenames) {
        if (inputfilename != null) {
          File inputfile = new File(inputfilename);
          String err = checkFileValidity(inputfile);
          if (err != null)
            return null;
          inputfiles.add(inputfile);
        }
      }
      if (inputfiles.size() > 0)
        return inputfiles;
    }
    else {
      return null;
    }
    return null;
  }

  /**
   * Returns null when the file is usable and an error phrase otherwise. The phrase is "not set"
   * for null, and a separate message for anything that is missing, not a regular file or
   * unreadable.
   */
  protected static String checkFileValidity(File file) {
    if (file == null) {
      return "not set";
    }
    else if ((file == null) || (!file.exists()) || (!file.isFile()) || (!file.canRead()))
      return "not valid (is it a readable file?)";
    else
      return null;
  }

  protected Map<String, Long> findProcessingUnitsFromFastaFiles(PipelineInterface pipeline,
      int step, String extensions) throws PipelineExecutionException {
    return findProcessingUnitsFromFastaFiles(pipeline, step, extensions, "");
  }

  /**
   * For each job recorded at the given step, the file name is built as prefix + tag + extensions
   * in that step's output directory. For example, job "s1#x" with prefix "uniq_" and extensions
   * ".fasta" gives "uniq_s1.fasta". Its FASTA entries are counted into a map keyed by tag. Job
   * names that share a tag map to the same file, so they collapse into one entry.
   */
  protected Map<String, Long> findProcessingUnitsFromFastaFiles(PipelineInterface pipeline,
      int step, String extensions, String prefix) throws PipelineExecutionException {
    Map<String, Long> job_seqs = new HashMap<String, Long>();
    Map<String, ClusterJobInterface> jobs = readJobsFromStep(pipeline, step);
    if ((jobs != null) && (jobs.size() > 0)) {
      for (Entry<String, ClusterJobInterface> job_tuple : jobs.entrySet()) {
        String job_name = job_tuple.getKey();

        String tag = extractCommandSpecificName(job_name);

        File sequencefile = new File(pipeline.getOutputPathAtPosition(step), prefix + tag
            + extensions);
        // -1 serves as the failure marker. A missing file or a read or parse error sets it, and
        // those tags are then left out of the map instead of being reported with a count.
        long sequences = 0;
        if (sequencefile.exists()) {
          if (sequences != -1) {
            try {
              long entries = FileUtils.countEntries(sequencefile, new FastaFormatDefinition());
              sequences += entries;
            }
            catch (IOException e) {
              sequences = -1;
              e.printStackTrace();
            }
            catch (GenericEntryReaderException e) {
              sequences = -1;
              e.printStackTrace();
            }
          }
        }
        else {
          sequences = -1;
        }
        if (sequences != -1)
          job_seqs.put(tag, sequences);
      }

      return job_seqs;
    }
    else {
      return job_seqs;
    }
  }

  /**
   * Works like the FASTA variant without a prefix, but counts entries matching the given pattern.
   * Tags whose file is missing, or whose read fails with an IOException, are simply absent from
   * the result.
   */
  protected static Map<String, Long> findProcessingUnitsFromFileByPattern(PipelineInterface pipeline,
      int step, String extensions, String pattern) throws PipelineExecutionException {
    Map<String, Long> job_units = new HashMap<String, Long>();
    Map<String, ClusterJobInterface> jobs = readJobsFromStep(pipeline, step);
    if ((jobs != null) && (jobs.size() > 0)) {
      for (Entry<String, ClusterJobInterface> job_tuple : jobs.entrySet()) {
        String job_name = job_tuple.getKey();

        String tag = extractCommandSpecificName(job_name);

        File unitfile = new File(pipeline.getOutputPathAtPosition(step), tag + extensions);
        if (unitfile.exists()) {
          try {
            long units = FileUtils.countEntries(unitfile, pattern);
            job_units.put(tag, units);
          }
          catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
      return job_units;
    }
    else {
      return job_units;
    }

  }
}
