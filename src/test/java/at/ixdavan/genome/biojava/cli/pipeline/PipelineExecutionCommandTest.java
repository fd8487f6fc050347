/*
 * Runs PipelineExecutionCommand over a hand-built two-step pipeline of FASTQ converter commands. A
 * background thread plays the cluster: it answers every job folder that has parameters.txt but no
 * exitcode, writing "converted " plus the job's input as outputfile, followed by the given exit
 * code. Step 1 turns reads.fq into step1.fq and step 2 reads step1.fq, so a correct run stacks two
 * prefixes. The tests cover success with cleanup, a bad exit code stopping the pipeline, units
 * without a command or with a failing init ending the step before any job is submitted, and a
 * fetch error of one unit being reported.
 */
package at.ixdavan.genome.biojava.cli.pipeline;

import static at.ixdavan.genome.biojava.cli.CommandTester.run;
import static at.ixdavan.genome.biojava.cli.CommandTester.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.ixdavan.genome.biojava.cli.cmd.seq.fastq.converter.FastqConverterCSCommand;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PipelineExecutionCommandTest
{
  @Rule
  public TemporaryFolder tmp_ = new TemporaryFolder();

  /** A unit as a pipeline program builds it. */
  private static class Unit extends PipelineExecutionUnit
  {
    Unit(AbstractPipelineCommand command, String... arguments)
    {
      setCommand(command);
      setArguments(Arrays.asList(arguments));
    }
  }

  /** Step 1 converts reads.fq to step1.fq, step 2 converts the fetched step1.fq to step2.fq. */
  private class TwoConversions implements PipelineInterface
  {
    /**
     * Two separate converter instances, so each step has its own report; the failure test reads
     * the first one's error message.
     */
    final List<AbstractPipelineCommand> commands_ = Arrays.<AbstractPipelineCommand>asList(new FastqConverterCSCommand(), new FastqConverterCSCommand());
    final String props_;
    /**
     * Positions are 1-based: hasNext holds for 1 and 2, and goToNext moves on by one.
     */
    int position_ = 1;
    CommandLine line_;

    TwoConversions(String props)
    {
      props_ = props;
    }

    public String getPipelineName() { return "two conversions"; }
    public Options getPipelineOptions() { return null; }
    public String checkParameters(CommandLine command) { return null; }
    /**
     * Keeps the command line so getPipelineCommandLine can hand it back.
     */
    public String initializePipeline(CommandLine command, Options parameters) { line_ = command; return null; }
    public String finalizeCurrentStep(Map<String, PipelineExecutionUnit> execution_units) { return null; }
    public String cleanupPipeline(CommandLine command, Options parameters) { return null; }
    public int getAmountOfSteps() { return 2; }
    public int getCurrentPipelinePosition() { return position_; }
    /**
     * No position counts as already completed, so every step is run.
     */
    public boolean isCurrentPipelinePositionCompleted() { return false; }
    public String getCurrentPipelinePositionsOutputPath() { return tmp_.getRoot().getPath(); }
    public String getOutputPathAtPosition(int position) { return getCurrentPipelinePositionsOutputPath(); }
    /**
     * Subtracts one because positions start at 1; position 3 would be outside the two-element
     * list.
     */
    public AbstractPipelineCommand getCommandAtPosition(int position) { return commands_.get(position - 1); }
    public AbstractPipelineCommand getCurrentPipelinePositionsCommand() { return getCommandAtPosition(position_); }
    public int getCommandPosition(String command_name) { return 1; }
    public List<AbstractPipelineCommand> getPipelineComponents() { return commands_; }
    public CommandLine getPipelineCommandLine() { return line_; }
    public boolean hasNext() { return position_ <= 2; }
    public void goToNext() { position_++; }

    public Map<String, PipelineExecutionUnit> getCurrentPipelinePositionsExecutionUnits()
    {
      Map<String, PipelineExecutionUnit> units = new HashMap<String, PipelineExecutionUnit>();
      // Builds a fresh map on each call holding one unit, "convert". Position 1 reads reads.fq and
      // position 2 reads step1.fq; each writes step<position>.fq.
      units.put("convert", unit(getCurrentPipelinePositionsCommand(), position_ == 1 ? "reads.fq" : "step1.fq", "step" + position_ + ".fq"));
      return units;
    }

    Unit unit(AbstractPipelineCommand command, String input, String output)
    {
      String dir = tmp_.getRoot().getPath();
      // The input is a full path, while the output is a bare name resolved under
      // --outputdirectory; each unit carries the cluster properties and --quiet itself.
      return new Unit(command, "-i", dir + "/" + input, "-o", output, "--outputdirectory", dir, "--clusterpropsfile", props_, "--quiet");
    }
  }

  /** A pipeline whose first step holds the units given. */
  private TwoConversions stepOf(String props, final Map<String, PipelineExecutionUnit> units)
  {
    // Anonymous subclass that changes only the units: the given map is returned at every position.
    return new TwoConversions(props)
    {
      @Override
      public Map<String, PipelineExecutionUnit> getCurrentPipelinePositionsExecutionUnits()
      {
        return units;
      }
    };
  }

  /**
   * Runs the pipeline while a thread plays the cluster: each job's outputfile is "converted "
   * and its input file (none for lost.fq), and its exit code the one given.
   */
  private String runPipeline(TwoConversions pipeline, final File cluster, final String exitcode) throws Exception
  {
    ExecutorService player = Executors.newSingleThreadExecutor();
    // Loops forever, answering each job once, since a written exitcode marks it as done;
    // shutdownNow interrupts the sleep to end it.
    player.submit(() -> {
      while(true)
      {
        for(File job : cluster.listFiles())
        {
          File parameters = new File(job, "parameters.txt");
          if(parameters.exists() && !new File(job, "exitcode").exists())
          {
            // (?s) lets .* cross newlines, and \S+ stops at the line end, so the input's file name
            // after "inputfile=" is all that is kept.
            String input = new String(Files.readAllBytes(parameters.toPath()), "UTF-8").replaceAll("(?s).*inputfile=(\\S+).*", "$1");
            // A job for lost.fq gets an exit code but no outputfile, so fetching its result fails.
            if(!input.equals("lost.fq")) write(job, "outputfile", "converted " + new String(Files.readAllBytes(new File(job, input).toPath()), "UTF-8"));
            write(job, "exitcode", exitcode);
          }
        }
        Thread.sleep(50);
      }
    });
    try
    {
      return run(new PipelineExecutionCommand(pipeline), "--outputdirectory", tmp_.getRoot().getPath(), "--quiet");
    }
    finally
    {
      // Stops the player even when run throws; otherwise it would keep polling.
      player.shutdownNow();
    }
  }

  @Test(timeout = 30000)
  public void secondStepRunsOnTheFirstStepsResultAndAFailedJobEndsThePipeline() throws Exception
  {
    write(tmp_.getRoot(), "reads.fq", "@r1\nACGT\n+\nIIII\n");
    File cluster = tmp_.newFolder("cluster");
    String props = write(tmp_.getRoot(), "cluster.properties", "url=" + cluster.toURI() + "\n");

    assertNull(runPipeline(new TwoConversions(props), cluster, "0"));
    // Two prefixes show that step 2 read step 1's fetched output; the empty cluster folder shows
    // both jobs were removed.
    assertEquals("converted converted @r1\nACGT\n+\nIIII\n", new String(Files.readAllBytes(new File(tmp_.getRoot(), "step2.fq").toPath()), "UTF-8"));
    assertEquals(0, cluster.list().length);

    // Removed so that the final assertion can show the failed run left no step1.fq.
    new File(tmp_.getRoot(), "step1.fq").delete();
    TwoConversions failing = new TwoConversions(props);
    // With exit code 3 the command returns a general message, and the detail goes to the command's
    // report.
    assertEquals("One or more cluster jobs returned an invalid exit code!", runPipeline(failing, cluster, "3"));
    String[] jobs = cluster.list();
    // Only step 1's job is left: it is kept because it failed, and step 2 was never submitted.
    assertEquals(1, jobs.length);
    // The report's message puts the unit name before the job type, as in
    // "convert#FASTQ_CONVERTER".
    assertEquals("Cluster job convert#FASTQ_CONVERTER (" + jobs[0] + ") finished with exit code 3", failing.getCommandAtPosition(1).getReport().getErrorMessage());
    assertFalse(new File(tmp_.getRoot(), "step1.fq").exists());
  }

  @Test(timeout = 30000)
  public void aUnitWithoutCommandOrWhoseInitFailsEndsTheStepBeforeAnyJob() throws Exception
  {
    write(tmp_.getRoot(), "reads.fq", "@r1\nACGT\n+\nIIII\n");
    File cluster = tmp_.newFolder("cluster");
    String props = write(tmp_.getRoot(), "cluster.properties", "url=" + cluster.toURI() + "\n");
    TwoConversions pipeline = new TwoConversions(props);
    // Starts from the real position-1 map holding the "convert" unit, then adds a second unit
    // under "none".
    Map<String, PipelineExecutionUnit> units = pipeline.getCurrentPipelinePositionsExecutionUnits();

    // A unit without a command makes the run end with "executeCommand (Command not Set)".
    units.put("none", new Unit(null));
    assertEquals("executeCommand (Command not Set)", runPipeline(stepOf(props, units), cluster, "0"));

    // Replaces the null-command unit with one whose input missing.fq does not exist, so its init
    // fails with a message naming the file.
    units.put("none", pipeline.unit(new FastqConverterCSCommand(), "missing.fq", "x.fq"));
    String err = runPipeline(stepOf(props, units), cluster, "0");
    assertTrue(err, err.contains("missing.fq"));
    // No job folder was created, not even for the valid "convert" unit.
    assertEquals(0, cluster.list().length);
  }

  @Test(timeout = 30000)
  public void aFetchErrorOfAnEarlierUnitIsReported() throws Exception
  {
    write(tmp_.getRoot(), "reads.fq", "@r1\nACGT\n+\nIIII\n");
    // lost.fq exists locally, so init succeeds; only the fetch fails, because the player writes it
    // no outputfile.
    write(tmp_.getRoot(), "lost.fq", "@r1\nACGT\n+\nIIII\n");
    File cluster = tmp_.newFolder("cluster");
    String props = write(tmp_.getRoot(), "cluster.properties", "url=" + cluster.toURI() + "\n");
    TwoConversions pipeline = new TwoConversions(props);
    Map<String, PipelineExecutionUnit> units = new HashMap<String, PipelineExecutionUnit>();
    units.put("a", pipeline.unit(new FastqConverterCSCommand(), "lost.fq", "a.fq"));
    units.put("b", pipeline.unit(new FastqConverterCSCommand(), "reads.fq", "b.fq"));

    assertEquals("file outputfile of cluster job FASTQ_CONVERTER not found", runPipeline(stepOf(props, units), cluster, "0"));
    // The other unit's output b.fq is still fetched.
    assertTrue(new File(tmp_.getRoot(), "b.fq").exists());
  }
}
