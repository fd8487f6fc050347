/*
 * Filters single or paired fastq files record by record. The first input file drives the loop, and
 * with ff-pe a second file is read in step. Each read or pair passes through the enabled filters
 * in a fixed order. Filters and their trace option names are kept in two parallel lists, so one
 * index selects a filter, its trace streams and its counters. Accepted reads go to gzipped outputs
 * and rejected ones to the gzipped traces of the failing filter. A small log for each traced
 * filter records how many reads reached it and how many it removed.
 */
package at.ixdavan.genome.biojava.cli.cmd.seq.filter;

import at.ixdavan.genome.biojava.cli.pipeline.AbstractPipelineCommand;
import at.ixdavan.genome.biojava.io.GenericEntry;
import at.ixdavan.genome.biojava.seq.fastq.FastqParserFactory;
import at.ixdavan.genome.biojava.seq.fastq.FastqSequence;
import at.ixdavan.genome.biojava.seq.fastq.GenericFastqParser;
import at.ixdavan.genome.biojava.seq.fastq.reader.FastqReader;
import at.ixdavan.genome.biojava.seq.fastq.writer.FastqSequenceOutputStream;
import at.ixdavan.genome.biojava.seq.io.filter.BioSequenceFilterInterface;
import at.ixdavan.genome.biojava.seq.io.filter.BioSequenceLengthFilter;
import at.ixdavan.genome.biojava.seq.io.filter.BioSequenceNFilter;
import at.ixdavan.genome.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * Filters fastq reads by their amount of N's, their length and the occurrences of a quality value,
 * on single or paired end data; the local twin of {@link ApplyFastqFilterCSCommand}, with the same
 * options. A pair is written only if both reads pass; each rejected read goes to the trace file of
 * the first filter that rejects it (or its pair), unless skip-trace is given.
 */
public class ApplyFastqFilterCommand extends AbstractPipelineCommand
{
    public static final String CMD_NAME = "FastqFilter";

    private static final String GZIP_SUFFIX = ".gz";

    public ApplyFastqFilterCommand()
    {
        super(false);
    }

    @Override
    public String getCommandName()
    {
        return CMD_NAME;
    }

    @Override
    protected Options getCommandSpecificOptionsImplementation()
    {
        // Options come from a fresh ApplyFastqFilterCSCommand, so both commands read the same
        // option names.
        return new ApplyFastqFilterCSCommand().getCommandSpecificOptionsImplementation();
    }

    @Override
    protected String initializeCommandImplementation(CommandLine command, Options parameters)
    {
        return null;
    }

    @Override
    public String checkParameters(CommandLine command)
    {
        String check = checkFileValidityOfFileParameter(command, "inputfile");

        if (check == null && command.hasOption("ff-pe"))
            check = checkFileValidityOfFileParameter(command, "inputfile2");

        // The local input files are checked first; only if they pass are the shared checks of
        // ApplyFastqFilterCSCommand run, and the first error found is returned.
        return check != null ? check : new ApplyFastqFilterCSCommand().checkParameters(command);
    }

    @Override
    protected String executeCommandImplementation(CommandLine command, Options parameters)
    {
        // Without outputdirectory the prefix is empty, and output, trace and log names are used as
        // given, relative to the working directory.
        String outputdir = getOutputDirectory() == null ? "" : getOutputDirectory() + File.separator;
        // The mate suffixes build the per-mate option names: "" gives inputfile, outputfile and
        // nmaxfile, and "2" gives inputfile2, outputfile2 and nmaxfile2.
        String[] mates = command.hasOption("ff-pe") ? new String[] { "", "2" } : new String[] { "" };

        // the filters in the order they are applied, and the options naming their trace files
        List<BioSequenceFilterInterface<FastqSequence>> filters = new ArrayList<BioSequenceFilterInterface<FastqSequence>>();
        // traceOptions at index f names the trace option of the filter at index f. The add order
        // (N count, maximal length, minimal length, quality value) decides which filter a read is
        // charged to when several would reject it.
        List<String> traceOptions = new ArrayList<String>();
        if (command.hasOption("nmax"))
        {
            filters.add(new BioSequenceNFilter<FastqSequence>(getParameterDouble(command, "nmax")));
            traceOptions.add("nmaxfile");
        }
        if (command.hasOption("maxl"))
        {
            filters.add(new BioSequenceLengthFilter<FastqSequence>(getParameterInt(command, "maxl"), BioSequenceLengthFilter.LENGTH_IS.MAXIMUM));
            traceOptions.add("maxlfile");
        }
        if (command.hasOption("minl"))
        {
            filters.add(new BioSequenceLengthFilter<FastqSequence>(getParameterInt(command, "minl"), BioSequenceLengthFilter.LENGTH_IS.MINIMUM));
            traceOptions.add("minlfile");
        }
        if (command.hasOption("ff-qv"))
        {
            filters.add(new QualityValueFilter(getParameterInt(command, "ff-qv"), getParameterDouble(command, "ff-qf", 0)));
            traceOptions.add("ffqvfile");
        }

        try
        {
            FastqReader[] readers = new FastqReader[mates.length];
            GenericFastqParser[] parsers = new GenericFastqParser[mates.length];
            FastqSequenceOutputStream[] outputs = new FastqSequenceOutputStream[mates.length];
            // traces[f][m] stays null when filter f has no trace option for mate m or skip-trace
            // is given, and every later write, close and log step tests for that null.
            FastqSequenceOutputStream[][] traces = new FastqSequenceOutputStream[filters.size()][mates.length];

            for (int m = 0; m < mates.length; m++)
            {
                File inputFile = getParameterFile(command, "inputfile" + mates[m]);
                readers[m] = new FastqReader(inputFile);
                parsers[m] = FastqParserFactory.determineFastqFormat(inputFile);
                outputs[m] = openOutput(outputdir + command.getOptionValue("outputfile" + mates[m]));

                // skip-trace sits in the loop condition, so with it no trace file is opened at all
                // and, further down, no log is written.
                for (int f = 0; f < filters.size() && !command.hasOption("skip-trace"); f++)
                {
                    String traceFile = command.getOptionValue(traceOptions.get(f) + mates[m]);
                    if (traceFile != null)
                        traces[f][m] = openOutput(outputdir + traceFile);
                }
            }

            long[] reads = new long[filters.size()];
            long[] rejected = new long[filters.size()];
            FastqSequence[] pair = new FastqSequence[mates.length];
            GenericEntry entry;
            long counter = 0;

            printMessage("\tProgress:");
            // The first file alone decides when reading ends; the second file is read once per
            // record of the first.
            while ((entry = readers[0].next()) != null)
            {
                for (int m = 0; m < mates.length; m++)
                {
                    // If the second file runs out before the first, the command returns this
                    // message at once.
                    if (m > 0 && (entry = readers[m].next()) == null)
                        return "inputfile2 has fewer reads than inputfile";
                    pair[m] = parsers[m].parseEntry(entry.getContent(), true);
                }

                int failed = -1;
                // The loop stops after the first filter at which any read of the pair fails, so
                // reads[f] counts the pairs that reached filter f; both mates are still tested
                // against that filter. Example with the N and maximal length filters and a pair
                // whose second mate is too long: reads[0] and reads[1] rise, failed becomes 1,
                // rejected[1] rises and both mates go to the maximal length traces.
                for (int f = 0; f < filters.size() && failed < 0; f++)
                {
                    reads[f]++;
                    for (FastqSequence read : pair)
                    {
                        if (!filters.get(f).accept(read))
                            failed = f;
                    }
                }

                // A pair is written only when no filter rejected either read, which keeps the mate
                // output files in step.
                if (failed < 0)
                {
                    for (int m = 0; m < mates.length; m++)
                        outputs[m].write(pair[m]);
                }
                else
                {
                    rejected[failed]++;
                    for (int m = 0; m < mates.length; m++)
                    {
                        if (traces[failed][m] != null)
                            traces[failed][m].write(pair[m]);
                    }
                }

                // The post-increment tests the old value, so a dot is printed for the first record
                // and then once every 10000 records, at records 1, 10001, 20001 and so on.
                if (counter++ % 10000 == 0)
                    printMessage(".");
            }
            printMessage("\tdone\n");

            for (int m = 0; m < mates.length; m++)
            {
                readers[m].close();
                outputs[m].close();
                for (int f = 0; f < filters.size(); f++)
                {
                    if (traces[f][m] != null)
                        traces[f][m].close();
                }
            }

            // A log is written only for filters whose first-mate trace file was opened, so their
            // trace option is set and getLogFile reads a real value for mate 1.
            for (int f = 0; f < filters.size(); f++)
            {
                if (traces[f][0] != null)
                    writeLog(outputdir + getLogFile(command, traceOptions.get(f)), reads[f], rejected[f]);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return e.toString();
        }

        return null;
    }

    /**
     * Opens a gzipped fastq output; ".gz" is appended to the name if it is missing.
     */
    private FastqSequenceOutputStream openOutput(String filename) throws IOException
    {
        // Every output is gzip-compressed, so the name is made to end in .gz: "reads.fq" becomes
        // "reads.fq.gz", while "reads.fq.gz" stays as it is.
        if (!filename.endsWith(GZIP_SUFFIX))
            filename += GZIP_SUFFIX;

        return new FastqSequenceOutputStream(new GZIPOutputStream(new FileOutputStream(filename)));
    }

    /**
     * Builds the log file name from the trace file name, as the cluster twin does; for paired end
     * data with both trace files their names are combined. Every ".fq" is removed.
     */
    private String getLogFile(CommandLine command, String traceOption)
    {
        String logFilename = FileUtils.replaceFileExtension(command.getOptionValue(traceOption), ".log");

        if (command.hasOption("ff-pe") && command.hasOption(traceOption + "2"))
        {
            logFilename = FileUtils.replaceFileExtension(command.getOptionValue(traceOption), "") + "_" +
                          FileUtils.replaceFileExtension(command.getOptionValue(traceOption + "2"), ".log");
        }

        // String.replace removes every ".fq" in the name, not only one at the end; e.g.
        // "run.fq_set.log" becomes "run_set.log".
        return logFilename.replace(".fq", "");
    }

    private void writeLog(String filename, long reads, long rejected) throws IOException
    {
        FileOutputStream log = new FileOutputStream(filename);
        // The log holds two tab-separated lines: reads, the number of reads or pairs that reached
        // the filter, and filtered, the number it rejected.
        log.write(("reads\t" + reads + "\nfiltered\t" + rejected + "\n").getBytes());
        log.close();
    }

    /**
     * Accepts the reads in which the given numerical quality value occurs at most the allowed
     * number of times; an allowance between 0 and 1 is a fraction of the read length.
     */
    private static class QualityValueFilter extends BioSequenceNFilter<FastqSequence>
    {
        /**
         * The decoded quality score whose occurrences this filter counts.
         */
        private int quality_value_;

        public QualityValueFilter(int quality_value, double max_occurrences)
        {
            super(max_occurrences);
            quality_value_ = quality_value;
        }

        @Override
        protected int count(FastqSequence read)
        {
            int occurrences = 0;

            for (int i = 0; i < read.getQuality().length(); i++)
            {
                // Each quality character is decoded by subtracting the read's encoding offset;
                // with an offset of 33 the character 'I' (code 73) decodes to 40.
                if (read.getQuality().charAt(i) - read.getEncoding().getOffset() == quality_value_)
                    occurrences++;
            }

            return occurrences;
        }
    }
}
