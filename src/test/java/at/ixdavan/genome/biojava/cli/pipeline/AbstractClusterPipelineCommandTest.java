package at.ixdavan.genome.biojava.cli.pipeline;

import static at.ixdavan.genome.biojava.cli.CommandTester.run;
import static at.ixdavan.genome.biojava.cli.CommandTester.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.ixdavan.genome.biojava.cli.cmd.seq.fastq.converter.FastqConverterCSCommand;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AbstractClusterPipelineCommandTest
{
  @Rule
  public TemporaryFolder tmp_ = new TemporaryFolder();

  private static final String FASTQ = "@r1\nACGTACGT\n+\nIIIIIIII\n";

  private File cluster_;
  private File job_;
  private String seen_;

  private static String read(File file) throws IOException
  {
    return new String(Files.readAllBytes(file.toPath()), "UTF-8");
  }

  /**
   * Runs FastqConverterCSCommand against the stand-in service while a thread plays the cluster:
   * it waits for the job folder, keeps its parameters and input copy, then writes the result
   * "outputfile" (unless null) and the exit code.
   */
  private String runConverter(final String result, final String exitcode) throws Exception
  {
    cluster_ = tmp_.newFolder();
    String props = write(tmp_.newFolder(), "cluster.properties", "url=" + cluster_.toURI() + "\n");

    Future<?> player = Executors.newSingleThreadExecutor().submit(() -> {
      File[] jobs;
      while((jobs = cluster_.listFiles()).length == 0 || !new File(jobs[0], "parameters.txt").exists())
      {
        Thread.sleep(50);
      }
      job_ = jobs[0];
      seen_ = read(new File(job_, "parameters.txt")) + read(new File(job_, "reads.fq"));
      if(result != null) write(job_, "outputfile", result);
      write(job_, "exitcode", exitcode);
      return null;
    });

    String err = run(new FastqConverterCSCommand(), "-i", write(tmp_.getRoot(), "reads.fq", FASTQ), "-o", "out/conv.fq",
        "-cf", "solexa", "--outputdirectory", tmp_.getRoot().getPath(), "--clusterpropsfile", props, "--quiet");
    player.get(5, TimeUnit.SECONDS);
    return err;
  }

  @Test(timeout = 20000)
  public void resultIsFetchedWhenTheJobEndsWell() throws Exception
  {
    assertNull(runConverter("converted\n", "0"));
    assertEquals("type=FASTQ_CONVERTER\nconvert-from=solexa\ninputfile=reads.fq\n" + FASTQ, seen_);
    assertEquals("converted\n", read(new File(tmp_.getRoot(), "out/conv.fq")));
    // auto cleanup deleted the job
    assertEquals(0, cluster_.list().length);
  }

  @Test(timeout = 20000)
  public void failedOrIncompleteJobEndsWithAnError() throws Exception
  {
    String err = runConverter("converted\n", "3");
    assertEquals("Cluster job FASTQ_CONVERTER (" + job_.getName() + ") finished with exit code 3", err);
    assertFalse(new File(tmp_.getRoot(), "out/conv.fq").exists());
    assertTrue(job_.exists());

    assertEquals("file outputfile of cluster job FASTQ_CONVERTER not found", runConverter(null, "0"));
  }
}
