/*
 * Tests cluster pipeline commands against a cluster kept on the file system. cluster.properties
 * points the command at a local folder, and the command creates a job folder there holding
 * parameters.txt and copies of its inputs. A background thread acts as the cluster: it records
 * what it finds in the job folder, then writes result files and an exit code. The tests check the
 * parameters sent, the fetched output, the removal of a finished job, and the error texts for a
 * bad exit code or a missing result. A last test only initialises commands, to read the parameter
 * values they register.
 */
package at.ixdavan.genome.biojava.cli.pipeline;

import static at.ixdavan.genome.biojava.cli.CommandTester.run;
import static at.ixdavan.genome.biojava.cli.CommandTester.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.ixdavan.genome.biojava.cli.cmd.aln.bwa.BwaSampeCSCommand;
import at.ixdavan.genome.biojava.cli.cmd.seq.fastq.converter.FastqConverterCSCommand;
import at.ixdavan.genome.biojava.cli.cmd.seq.filter.ApplyFastqFilterCSCommand;
import at.ixdavan.genome.biojava.cli.cmd.seq.vc.VCCSCommand;
import at.ixdavan.genome.clusterservice.servicedefinition.parametervalues.StringParameterValue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.Options;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AbstractClusterPipelineCommandTest
{
  @Rule
  public TemporaryFolder tmp_ = new TemporaryFolder();

  private static final String FASTQ = "@r1\nACGTACGT\n+\nIIIIIIII\n";

  /**
   * cluster_, job_ and seen_ are set by the player thread and read by the tests only after
   * player.get, which makes the thread's writes visible.
   */
  private File cluster_;
  private File job_;
  private String seen_;

  private static String read(File file) throws IOException
  {
    return new String(Files.readAllBytes(file.toPath()), "UTF-8");
  }

  /**
   * Runs FastqConverterCSCommand on reads.fq, the result "outputfile" holding the given text
   * (none if null).
   */
  private String runConverter(final String result, final String exitcode) throws Exception
  {
    // A null result gives an empty results array, so the job gets no outputfile; this drives the
    // "not found" error.
    return runJob(new FastqConverterCSCommand(), exitcode, result == null ? new String[0] : new String[] { "outputfile", result },
        "-i", write(tmp_.getRoot(), "reads.fq", FASTQ), "-o", "out/conv.fq", "-cf", "solexa", "--outputdirectory", tmp_.getRoot().getPath());
  }

  /**
   * Runs the command against the stand-in service while a thread plays the cluster: it waits for
   * the job folder, keeps its parameters and input copies, then writes the results (pairs of
   * name and text) and the exit code.
   */
  private String runJob(AbstractClusterPipelineCommand command, final String exitcode, final String[] results, String... args) throws Exception
  {
    // A fresh, empty cluster folder for each run, so the first job folder the player finds belongs
    // to this run.
    cluster_ = tmp_.newFolder();
    String props = write(tmp_.newFolder(), "cluster.properties", "url=" + cluster_.toURI() + "\n");

    // The player polls every 50 ms until a job folder holding parameters.txt exists; only then
    // does it read the job and answer it.
    Future<?> player = Executors.newSingleThreadExecutor().submit(() -> {
      File[] jobs;
      while((jobs = cluster_.listFiles()).length == 0 || !new File(jobs[0], "parameters.txt").exists())
      {
        Thread.sleep(50);
      }
      job_ = jobs[0];
      seen_ = read(new File(job_, "parameters.txt"));
      // Appends every other file in the job, that is the input copies, so seen_ holds the
      // parameters followed by the input text.
      for(String input : job_.list()) if(!input.equals("parameters.txt")) seen_ += read(new File(job_, input));
      // results holds name and text in turns, hence the step of two.
      for(int i = 0; i < results.length; i += 2) write(job_, results[i], results[i + 1]);
      // The exit code is written after the results, so they already exist by the time it appears.
      write(job_, "exitcode", exitcode);
      return null;
    });

    List<String> line = new ArrayList<String>(Arrays.asList(args));
    // --clusterpropsfile sends the command to the local cluster folder.
    line.addAll(Arrays.asList("--clusterpropsfile", props, "--quiet"));
    // run returns the command's error text, or null on success, as the assertNull checks expect.
    String err = run(command, line.toArray(new String[0]));
    // Bounded wait: it fails the test if no job ever appeared, and rethrows anything the player
    // threw.
    player.get(5, TimeUnit.SECONDS);
    return err;
  }

  @Test(timeout = 20000)
  public void resultIsFetchedWhenTheJobEndsWell() throws Exception
  {
    assertNull(runConverter("converted\n", "0"));
    // The job sees the input only by its file name, reads.fq, not its full path, and its content
    // follows the parameter lines.
    assertEquals("type=FASTQ_CONVERTER\nconvert-from=solexa\ninputfile=reads.fq\n" + FASTQ, seen_);
    // The relative -o path out/conv.fq ends up under --outputdirectory.
    assertEquals("converted\n", read(new File(tmp_.getRoot(), "out/conv.fq")));
    // auto cleanup deleted the job
    assertEquals(0, cluster_.list().length);
  }

  @Test(timeout = 20000)
  public void failedOrIncompleteJobEndsWithAnError() throws Exception
  {
    // Exit code 3 gives an error naming the job folder; no output is copied and the job folder is
    // kept, unlike after a good run.
    String err = runConverter("converted\n", "3");
    assertEquals("Cluster job FASTQ_CONVERTER (" + job_.getName() + ") finished with exit code 3", err);
    assertFalse(new File(tmp_.getRoot(), "out/conv.fq").exists());
    assertTrue(job_.exists());

    // The second run writes exit code 0 but no outputfile, so fetching the result fails.
    assertEquals("file outputfile of cluster job FASTQ_CONVERTER not found", runConverter(null, "0"));
  }

  @Test(timeout = 20000)
  public void pairedEndTraceWithoutSecondMateFileGetsTheFirstFilesLogName() throws Exception
  {
    String dir = tmp_.getRoot().getPath();
    // Paired-end filter with four results. The -nmaxf name n.fq is expected to yield n.log holding
    // the nmaxlogfile text "log".
    assertNull(runJob(new ApplyFastqFilterCSCommand(), "0", new String[] { "resultfile", "1", "resultfile2", "2", "nmaxfile", "n", "nmaxlogfile", "log" },
        "-ffpe", "-i", write(tmp_.getRoot(), "1.fq", FASTQ), "-i2", write(tmp_.getRoot(), "2.fq", FASTQ), "-o", "o1.fq", "-o2", "o2.fq",
        "-N", "1", "-nmaxf", "n.fq", "--outputdirectory", dir));
    assertEquals("log", read(new File(dir, "n.log")));
  }

  /** @return the parameters that initialising the command gives its job */
  private static Map<String, ?> jobParameters(AbstractClusterPipelineCommand command, String... args) throws Exception
  {
    Options options = command.getCommandSpecificOptions();
    // initCommand returns null on success; the job it registers is read without ever being
    // submitted.
    assertNull(command.initCommand(new BasicParser().parse(options, args), options));
    // Takes the first registered job, which suits commands that register one.
    return command.getAllRegisteredClusterJobs().values().iterator().next().getParameters();
  }

  private static String value(Map<String, ?> parameters, String name)
  {
    // The cast assumes every queried value was registered as a StringParameterValue.
    return ((StringParameterValue)parameters.get(name)).getValue();
  }

  @Test
  public void valueOptionsAreSentToTheJob() throws Exception
  {
    String f = write(tmp_.getRoot(), "in", "x"), dir = tmp_.getRoot().getPath();
    // Every file option points at the same small file; only the numeric options are checked.
    Map<String, ?> bwa = jobParameters(new BwaSampeCSCommand(), "-bwaspf", f, "-bwaspF", f, "-bwaspi", f, "-bwaspI", f, "-bwaspR", "r",
        "-bwaspn", "4", "-bwaspN", "5", "-bwaspc", "0.1", "--outputdirectory", dir);
    // For bwa the job keys differ from the option names (bwasp-n for -bwaspn), while for vc they
    // match (vcN for -vcN); the values pass through as strings.
    assertEquals("4 5 0.1", value(bwa, "bwasp-n") + " " + value(bwa, "bwasp-N") + " " + value(bwa, "bwasp-c"));

    Map<String, ?> vc = jobParameters(new VCCSCommand(), "-vcB", f, "-vcR", "r", "-vcN", "3", "-vcn", "7", "-vcM", "50", "--outputdirectory", dir);
    assertEquals("3 7 50", value(vc, "vcN") + " " + value(vc, "vcn") + " " + value(vc, "vcM"));
  }
}
