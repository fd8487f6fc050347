/*
 * Reads lists of CommandReport objects back from XML written by CommandReportWriter, using
 * java.beans.XMLDecoder on a file, a path or a caller-supplied stream. The static helpers open a
 * reader, decode one list and close the stream. readAllCommandReports gathers every file named
 * report.xml under a pipeline output directory, and hasErrorsInPipeline scans those reports for an
 * error message.
 */
package at.ixdavan.genome.biojava.cli.report;

import at.ixdavan.genome.util.FileUtils;

import java.beans.XMLDecoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CommandReportReader
{
    
    private InputStream is_;
    
        
    public CommandReportReader(String path) throws FileNotFoundException
    {
        this.is_=new FileInputStream(new File(path));
    }
    
    
    public CommandReportReader(File file) throws FileNotFoundException
    {
        this.is_=new FileInputStream(file);
    }
    
    
    public CommandReportReader(InputStream is)
    {
        this.is_=is;
    }


    /**
     * Decodes the first object in the stream and casts it unchecked to a list; a different
     * top-level object only fails when its elements are used. The stream stays open until close is
     * called.
     */
    public synchronized List<CommandReport> readReport()
    {
        XMLDecoder decoder=new XMLDecoder(is_);
        return (List<CommandReport>)decoder.readObject();
    }
    
    
    public synchronized void close() throws IOException
    {
        this.is_.close();
    }
    
    
    /**
     * The static methods are synchronized on the class, so only one of them runs at a time across
     * all threads.
     */
    public static synchronized List<CommandReport> readCommandReports(File file) throws IOException
    {
        CommandReportReader reader=new CommandReportReader(file);
        List<CommandReport> ret=reader.readReport();
        reader.close();
        return ret;
    }
    
    
    public static synchronized List<CommandReport> readCommandReports(String path) throws IOException
    {
        CommandReportReader reader=new CommandReportReader(path);
        List<CommandReport> ret=reader.readReport();
        reader.close();
        return ret;
    }
    
    
    public static synchronized List<CommandReport> readAllCommandReports(File pipelineoutputpath) throws IOException
    {
        List<CommandReport> ret=new ArrayList<CommandReport>();
        // Collects the files named exactly report.xml that FileUtils.getSubfiles returns for this
        // directory.
        List<File> commandreportfiles=FileUtils.getSubfiles(pipelineoutputpath, new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                return name.equals("report.xml");
            }
        }, 2);
        // Each file's list is appended in the order the files were returned, so the result
        // concatenates every report found; with no matching file it is empty.
        for(File commandreportfile : commandreportfiles)
        {
            CommandReportReader reader=new CommandReportReader(commandreportfile);
            ret.addAll(reader.readReport());
            reader.close();
        }
        return ret;
    }

    
    public static synchronized boolean hasErrorsInPipeline(File pipelineoutputpath) throws IOException
    {
        boolean ret=false;
        for(CommandReport cur : readAllCommandReports(pipelineoutputpath))
        {
            // Only the error message is checked; a report with just an error exception set does
            // not count. Stops at the first hit.
            if(cur.getErrorMessage()!=null)
            {
                ret=true;
                break;
            }
        }
        return ret;
    }
    
    
    
    
    /**
     * Closes the stream it was given once the list has been decoded.
     */
    public static synchronized List<CommandReport> readCommandReports(InputStream is) throws IOException
    {
        CommandReportReader reader=new CommandReportReader(is);
        List<CommandReport> ret=reader.readReport();
        reader.close();
        return ret;
    }
}
