/*
 * Loads BED regions into an overlap detector keyed by each region's strand, then decides for each
 * record whether its alignment overlaps a region, optionally on the same strand. The single-file
 * constructor reads only the BED. The pair-mode constructor also scans a whole SAM file once,
 * before any filtering, to collect the names of reads lying in a region, so a mate outside every
 * region can pass with its partner. Rejected records go to the inherited trace writer and
 * mate-rescued ones to the altered writer; close shuts both.
 */
package at.ixdavan.genome.biojava.seq.sam.filter;

import at.ixdavan.genome.biojava.exception.BedEntryException;
import at.ixdavan.genome.biojava.exception.GenericEntryReaderException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import net.sf.picard.util.Interval;
import net.sf.picard.util.OverlapDetector;
import net.sf.samtools.SAMFileReader;
import net.sf.samtools.SAMFileWriter;
import net.sf.samtools.SAMRecord;

/**
 * Rejects reads whose alignment overlaps none of the regions of a BED file (chromosome, 0-based
 * start, exclusive end, optional strand in column 6). If the strand must match, a region with a
 * strand only keeps reads on that strand.
 */
public class SamRegionFilter extends SamAbstractFilter
{
  /**
   * Each region is stored with its strand string as the value, so getOverlaps returns strands, not
   * coordinates; the zero buffers add no padding around regions.
   */
  private OverlapDetector<String> regions_ = new OverlapDetector<String>(0, 0);
  private boolean strand_must_match_;
  private SAMFileWriter altered_writer_;
  /**
   * Stays null outside pair mode, and reject uses that to tell the two modes apart.
   */
  private Set<String> names_in_region_ = null;

  public SamRegionFilter(File bed_file, boolean strand_must_match, SAMFileWriter trace_writer, SAMFileWriter altered_writer, FileOutputStream log_stream) throws FileNotFoundException, GenericEntryReaderException, BedEntryException
  {
    super(trace_writer, log_stream);
    strand_must_match_ = strand_must_match;
    altered_writer_ = altered_writer;
    readBed(bed_file);
  }

  /**
   * Pair mode: a read also passes if a read of the same name in the SAM input lies in a region;
   * such reads, kept only for their mate, are also written to the altered writer.
   */
  public SamRegionFilter(File bed_file, boolean strand_must_match, SAMFileWriter trace_writer, SAMFileWriter altered_writer, FileOutputStream log_stream, File sam_input) throws FileNotFoundException, GenericEntryReaderException, BedEntryException
  {
    // The BED must be loaded before the scan below, because isInRegion consults regions_.
    this(bed_file, strand_must_match, trace_writer, altered_writer, log_stream);
    names_in_region_ = new HashSet<String>();

    SAMFileReader reader = new SAMFileReader(sam_input);
    // SILENT stops the scan from failing on records that break the library's validation checks.
    reader.setValidationStringency(SAMFileReader.ValidationStringency.SILENT);
    for (SAMRecord record : reader)
    {
      if (isInRegion(record))
        names_in_region_.add(record.getReadName());
    }
    reader.close();
  }

  @Override
  protected boolean reject(SAMRecord record)
  {
    if (isInRegion(record))
      return false;

    // Outside pair mode, any read overlapping no region is rejected; in pair mode it is rejected
    // only if the scan found no read of the same name in a region.
    if (names_in_region_ == null || !names_in_region_.contains(record.getReadName()))
      return true;

    // Reads kept only for their mate are not counted as filtered; they reach the caller's output
    // and are also copied here.
    if (altered_writer_ != null)
      altered_writer_.addAlignment(record);

    return false;
  }

  @Override
  public void close() throws IOException
  {
    // The parent closes the trace writer and the log; the altered writer belongs to this class and
    // is closed here.
    super.close();
    if (altered_writer_ != null)
      altered_writer_.close();
  }

  private boolean isInRegion(SAMRecord record)
  {
    // An unmapped read is never in a region, whatever reference and position it carries.
    if (record.getReadUnmappedFlag())
      return false;

    String strand = record.getReadNegativeStrandFlag() ? "-" : "+";
    for (String region_strand : regions_.getOverlaps(new Interval(record.getReferenceName(), record.getAlignmentStart(), record.getAlignmentEnd())))
    {
      // A region whose strand is '.' or any other value matches reads on either strand, as does a
      // region with no column 6. Example with strand matching on: a '-' read overlapping only a
      // '+' region fails, while one overlapping a '.' region passes.
      if (!strand_must_match_ || region_strand.equals(strand) || !(region_strand.equals("+") || region_strand.equals("-")))
        return true;
    }

    return false;
  }

  private void readBed(File bed_file) throws FileNotFoundException, GenericEntryReaderException, BedEntryException
  {
    BufferedReader reader = new BufferedReader(new FileReader(bed_file));
    int line_number = 0;

    try
    {
      String line;
      while ((line = reader.readLine()) != null)
      {
        line_number++;
        // Blank, comment, track and browser lines carry no region and are skipped, but they are
        // still counted so error messages give the file's own line number.
        if (line.trim().length() == 0 || line.startsWith("#") || line.startsWith("track") || line.startsWith("browser"))
          continue;

        String[] fields = line.split("\t");
        int start;
        int end;
        try
        {
          start = Integer.parseInt(fields[1].trim());
          end = Integer.parseInt(fields[2].trim());
        }
        catch (RuntimeException e)
        {
          // A missing column or non-numeric text throws a RuntimeException (index or number
          // format); mapping it to -1 routes it to the same BedEntryException as a negative start.
          start = end = -1;
        }
        // An end equal to the start is accepted.
        if (start < 0 || end < start)
          throw new BedEntryException("Invalid bed entry in line " + line_number + " of " + bed_file + ": " + line);

        // BED is 0-based with an exclusive end and Interval is 1-based inclusive, so only the
        // start moves: BED 99 to 110 becomes positions 100 to 110. Column 6 is index 5, and rows
        // with five or fewer columns get '.'.
        regions_.addLhs(fields.length > 5 ? fields[5].trim() : ".", new Interval(fields[0], start + 1, end));
      }
      reader.close();
    }
    catch (IOException e)
    {
      throw new GenericEntryReaderException("Reading bed file " + bed_file + " failed: " + e.getMessage());
    }
  }
}
