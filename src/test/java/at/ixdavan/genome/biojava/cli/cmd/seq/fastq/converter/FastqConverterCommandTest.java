/*
 * Checks FASTQ quality conversion to Sanger encoding for Illumina and Solexa input. It also checks
 * joining a FASTA file with its quality file into FASTQ, including the error for mismatched
 * entries.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq.fastq.converter;

import static at.ixdavan.genome.biojava.cli.CommandTester.readGzip;
import static at.ixdavan.genome.biojava.cli.CommandTester.runProgram;
import static at.ixdavan.genome.biojava.cli.CommandTester.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.ixdavan.genome.biojava.cli.cmd.SequenceUtilityCLP;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FastqConverterCommandTest
{
  @Rule
  public TemporaryFolder tmp_ = new TemporaryFolder();

  private String run(String... args)
  {
    return runProgram(new SequenceUtilityCLP(), args);
  }

  @Test
  public void convertsIlluminaAndSolexaToGzippedSanger() throws Exception
  {
    File dir = tmp_.getRoot();
    String in = write(dir, "ill.fq", "@r1 x\nACGT\n+\n@Bhh\n");
    assertTrue(run("-c", "seqfqconverter", "-i", in, "-o", "ill_out.fq", "--outputdirectory", dir.getPath(), "--quiet").contains("completed!"));
    // Illumina offset 64 becomes Sanger offset 33: '@' (0) becomes '!', 'B' (2) becomes '#' and
    // 'h' (40) becomes 'I'. Without -cf the input is converted as Illumina.
    assertEquals("@r1 x\nACGT\n+\n!#II\n", readGzip(new File(dir, "ill_out.fq.gz")));

    // Solexa -5, 0, 10, 40 are Phred 1, 3, 10, 40
    in = write(dir, "sol.fq", "@s1\nACGT\n+\n;@Jh\n");
    assertTrue(run("-c", "seqfqconverter", "-i", in, "-o", "sol_out.fq", "-cf", "Solexa", "--outputdirectory", dir.getPath(), "--quiet")
        .contains("completed!"));
    assertEquals("@s1\nACGT\n+\n\"$+I\n", readGzip(new File(dir, "sol_out.fq.gz")));
  }

  @Test
  public void joinsFastaAndQualityFile() throws Exception
  {
    File dir = tmp_.getRoot();
    String fa = write(dir, "r.fa", ">a one\nACG\nT\n>b\nGG\n");
    String qual = write(dir, "r.qual", ">a one\n40 30\n0 2\n>b\n20 20\n");
    String out = new File(dir, "r.fq").getPath();
    assertTrue(run("-c", "seqfa2fqconverter", "-fa2fqfai", fa, "-fa2fqqui", qual, "-fa2fqo", out, "--quiet").contains("completed!"));
    // Entries spanning several lines are joined, so a's four values 40 30 0 2 give 'I?!#' and b's
    // 20 gives '5'.
    assertEquals("@a one\nACGT\n+\nI?!#\n@b\nGG\n+\n55\n", readGzip(new File(out + ".gz")));

    qual = write(dir, "bad.qual", ">a one\n40 30 0 2\n>c\n20 20\n");
    // Entries are matched by position: the second quality entry is named c while the second
    // sequence is b, which aborts with this message.
    assertTrue(run("-c", "seqfa2fqconverter", "-fa2fqfai", fa, "-fa2fqqui", qual, "-fa2fqo", out, "--quiet")
        .contains("Error: quality entry c does not match sequence entry b"));
  }
}
