/*
 * Stores a list of CommandReport objects as XML with java.beans.XMLEncoder, writing to a file, a
 * path or a caller-supplied stream. The static helpers create a writer, write one list and close
 * it.
 */
package at.ixdavan.genome.biojava.cli.report;

import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class CommandReportWriter
{
    
    private OutputStream os_;
    
        
    public CommandReportWriter(String path) throws FileNotFoundException
    {
        this.os_=new FileOutputStream(new File(path));
    }
    
    
    public CommandReportWriter(File file) throws FileNotFoundException
    {
        this.os_=new FileOutputStream(file);
    }
    
    
    public CommandReportWriter(OutputStream os)
    {
        this.os_=os;
    }


    /**
     * XMLEncoder.close flushes and closes os_, so each writer can hold only one list; the later
     * close call closes the stream a second time.
     */
    public synchronized void writeReport(List<CommandReport> reports)
    {
        XMLEncoder encoder=new XMLEncoder(os_);
        encoder.writeObject(reports);
        encoder.close();
    }
    
    
    public void close() throws IOException
    {
        this.os_.close();
    }
    
    
    public static void writeCommandReports(File file, List<CommandReport> reports) throws IOException
    {
        // FileOutputStream truncates the file, so after each call the file holds only this list.
        CommandReportWriter writer=new CommandReportWriter(file);
        writer.writeReport(reports);
        writer.close();
    }
    
    
    public static void writeCommandReports(String path, List<CommandReport> reports) throws IOException
    {
        CommandReportWriter writer=new CommandReportWriter(path);
        writer.writeReport(reports);
        writer.close();
    }
    
    
    public static void writeCommandReports(OutputStream os, List<CommandReport> reports) throws IOException
    {
        CommandReportWriter writer=new CommandReportWriter(os);
        writer.writeReport(reports);
        writer.close();
    }
}
