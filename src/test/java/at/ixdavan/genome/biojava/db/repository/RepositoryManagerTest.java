/*
 * Drives RepositoryManager through its command-line entry run_main, which writes each command's
 * result into the -o file, and checks that text. Before each test a repository is built in the
 * temporary folder: init, database uni version 1 from a.fa plus b.fa, a FastaIndexer processor
 * declared and attached, a rule taking the accession between bars, then processing. The tests
 * query listings, parse and fetch entries by id and remove things, and they expect "false" from
 * failing commands. System.err is captured to check missing-id reports and restored after each
 * test.
 */
package at.ixdavan.genome.biojava.db.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.ixdavan.genome.biojava.db.accessor.FastaSearch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RepositoryManagerTest
{
  private static final String A = ">sp|P1|ONE first\nMKVL\nAAGG\n>sp|P2|TWO second\nMMMM\n";
  private static final String B = ">sp|P3|THREE third\nKKKK\n";

  @Rule
  public TemporaryFolder tmp_ = new TemporaryFolder();

  /**
   * The original stream is kept at construction so restoreErr can put it back after the test swaps
   * in errors_.
   */
  private final PrintStream err_ = System.err;
  private ByteArrayOutputStream errors_ = new ByteArrayOutputStream();
  private String repo_;
  private File out_;

  @After
  public void restoreErr()
  {
    System.setErr(err_);
  }

  private String write(String name, String text) throws IOException
  {
    File file = new File(tmp_.getRoot(), name);
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    return file.getPath();
  }

  private String read(File file) throws IOException
  {
    return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : null;
  }

  /** Runs the program with -r and -o as from the command line and gives what it wrote to -o. */
  private String run(RepositoryManager manager, String... args) throws IOException
  {
    // Deleting the output first means a command that writes nothing reads back as null rather than
    // as the last command's text.
    out_.delete();
    ArrayList<String> all = new ArrayList<String>(Arrays.asList(args));
    // -r and -o are added after the caller's arguments on every call.
    all.addAll(Arrays.asList("-r", repo_, "-o", out_.getPath()));
    manager.run_main(all.toArray(new String[0]));
    return read(out_);
  }

  private String repo(String... args) throws IOException
  {
    return run(new RepositoryManager(), args);
  }

  /** A repository with database uni 1 of two files, indexed by accessions between the bars. */
  @Before
  public void createDatabase() throws IOException
  {
    System.setErr(new PrintStream(errors_));
    repo_ = new File(tmp_.getRoot(), "repo").getPath();
    out_ = new File(tmp_.getRoot(), "out");
    assertEquals("true", repo("-c", "init"));
    assertEquals("true", repo("-c", "add", "-d", "uni", "-v", "1", "-i", write("a.fa", A)));
    assertEquals("true", repo("-c", "af", "-d", "uni", "-v", "1", "-i", write("b.fa", B)));
    assertEquals("true", repo("-c", "dproc", "-n", "FastaIndexer", "-e", "java", "-p", "at.ixdavan.genome.biojava.db.processor.indexer.FastaIndexer"));
    assertEquals("true", repo("-c", "aprocd", "-d", "uni", "-v", "1", "-n", "FastaIndexer"));
    // The rules file starts with a '#' line, then name=regex; the group (\w+) between the literal
    // bars takes P1 from "sp|P1|ONE".
    assertEquals("true", repo("-c", "dparse", "-d", "uni", "-v", "1", "-i", write("rules.txt", "# between bars\naccession=\\|(\\w+)\\|\n")));
    assertEquals("true", repo("-c", "proc", "-d", "uni", "-v", "1"));
  }

  @Test
  public void listsChecksParsesFetchesAndRemoves() throws IOException
  {
    // Added files are kept under databases/uni/1/files in the repository, listed by absolute path.
    String dir = new File(repo_, "databases/uni/1/files").getAbsolutePath();
    String indexer = "FastaIndexer\tjava\tat.ixdavan.genome.biojava.db.processor.indexer.FastaIndexer\n";
    assertEquals("uni\t1\n", repo("-c", "ld"));
    assertEquals(dir + "/a.fa\n" + dir + "/b.fa\n", repo("-c", "gdbfile", "-d", "uni", "-v", "1"));
    assertEquals("accession=\\|(\\w+)\\|\n", repo("-c", "gparse", "-d", "uni", "-v", "1"));
    assertEquals(indexer, repo("-c", "gproc"));
    assertEquals(indexer, repo("-c", "gprocd", "-d", "uni", "-v", "1"));
    // Three entries: two from a.fa and one from b.fa.
    assertEquals("FastaIndexer\t3\n", repo("-c", "gnrentd", "-d", "uni", "-v", "1"));
    assertEquals("true", repo("-c", "cd", "-d", "uni", "-v", "1"));
    // Each line holds the accession, a tab, then the header without '>'.
    assertEquals("P1\tsp|P1|ONE first\nP2\tsp|P2|TWO second\nP3\tsp|P3|THREE third\n", repo("-c", "pe", "-d", "uni", "-v", "1"));

    // ids of both files: each index file's entries are appended, the missing id is reported
    String ids = write("ids.txt", "P2\nP3\nP9\nP1\n");
    // For ids P2, P3, P9, P1, a.fa's index gives P2 then P1 in list order and b.fa's gives P3
    // after them; P9 matches nothing.
    String found = ">sp|P2|TWO second\nMMMM\n>sp|P1|ONE first\nMKVL\nAAGG\n>sp|P3|THREE third\nKKKK\n";
    assertEquals(found, repo("-c", "ge", "-d", "uni", "-v", "1", "-i", ids));
    FastaSearch.main(new String[] { "-r", repo_, "-d", "uni", "-v", "1", "-i", ids, "-o", out_.getPath() });
    assertEquals(found, read(out_));
    // Expects exactly two "Missing IDS" reports of P9, one from each run, with only whitespace
    // after the second.
    assertTrue(errors_.toString().matches("(?s).*Missing IDS: \\s+\tP9\\s+.*Missing IDS: \\s+\tP9\\s+"));

    // a new file has no index until the database is processed again
    assertEquals("true", repo("-c", "af", "-d", "uni", "-v", "1", "-i", write("c.fa", ">x\nA\n")));
    assertEquals("false", repo("-c", "cd", "-d", "uni", "-v", "1"));

    assertEquals("true", repo("-c", "rd", "-d", "uni", "-v", "1"));
    assertEquals("", repo("-c", "ld"));
    // The result of rproc is not checked; the empty gproc listing after it is.
    repo("-c", "rproc", "-n", "FastaIndexer", "-e", "java");
    assertEquals("", repo("-c", "gproc"));
  }

  @Test
  public void msrepomanagerRunsItsCommands() throws IOException
  {
    // The MaspectrasRepositoryManager subclass runs its index_refresh command on the repository
    // built in setup.
    assertEquals("true", run(new MaspectrasRepositoryManager(), "-c", "index_refresh", "-d", "uni", "-v", "1"));
  }

  @Test
  public void failuresWriteFalse() throws IOException
  {
    // unknown database
    assertEquals("false", repo("-c", "af", "-d", "nope", "-v", "1", "-i", write("c.fa", ">c\nA\n")));
    assertEquals("false", repo("-c", "rd", "-d", "nope", "-v", "1"));
    // duplicates: database, file, processor name
    assertEquals("false", repo("-c", "add", "-d", "uni", "-v", "1", "-i", write("d.fa", ">d\nA\n")));
    // b.fa is already part of the database.
    assertEquals("false", repo("-c", "af", "-d", "uni", "-v", "1", "-i", new File(tmp_.getRoot(), "b.fa").getPath()));
    // The processor name is already taken, even with a different executor and path.
    assertEquals("false", repo("-c", "dproc", "-n", "FastaIndexer", "-e", "system", "-p", "ls"));
    // a rule line without '=' stops the run; the lines before it are kept
    assertEquals("false", repo("-c", "dparse", "-d", "uni", "-v", "1", "-i", write("bad.txt", "x=1\nno rule\ny=2\n")));
    // The accession rule from setup is still present, so dparse adds to the rules rather than
    // replacing them.
    assertEquals("accession=\\|(\\w+)\\|\nx=1\n", repo("-c", "gparse", "-d", "uni", "-v", "1"));
    // an accession rule no header matches fails the indexing
    repo("-c", "dparse", "-d", "uni", "-v", "1", "-i", write("acc.txt", "accession=(nomatch)\n"));
    assertEquals("false", repo("-c", "proc", "-d", "uni", "-v", "1"));
  }
}
