package at.ixdavan.genome.biojava.seq.sam.filter;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import net.sf.samtools.SAMFileReader;
import net.sf.samtools.SAMRecord;


/** Small SAM files for the SAM tests. */
public class SamTestFiles
{
  /**
   * Writes in.sam with references chr1 (1000) and chr2 (500); records are given as
   * "name flag ref pos mapq cigar" and get 10 bases each.
   */
  public static File write(File dir, String... records) throws IOException
  {
    File sam = new File(dir, "in.sam");
    PrintWriter writer = new PrintWriter(sam);
    writer.println("@HD\tVN:1.0\tSO:coordinate\n@SQ\tSN:chr1\tLN:1000\n@SQ\tSN:chr2\tLN:500");
    for (String record : records)
      writer.println(record.replace(' ', '\t') + "\t*\t0\t0\tACGTACGTAC\tIIIIIIIIII");
    writer.close();
    return sam;
  }

  public static List<SAMRecord> read(File sam)
  {
    SAMFileReader reader = new SAMFileReader(sam);
    // SILENT makes the reader pass over validation problems instead of failing on them.
    reader.setValidationStringency(SAMFileReader.ValidationStringency.SILENT);
    List<SAMRecord> records = new ArrayList<SAMRecord>();
    for (SAMRecord record : reader)
      records.add(record);
    // All records are collected before the reader is closed.
    reader.close();
    return records;
  }

  /** @return the read names of the file, as "name@reference" */
  public static String names(File sam)
  {
    List<String> names = new ArrayList<String>();
    for (SAMRecord record : read(sam))
      names.add(record.getReadName() + "@" + record.getReferenceName());
    return names.toString();
  }
}
