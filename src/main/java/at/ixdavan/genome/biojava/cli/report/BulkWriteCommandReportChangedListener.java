package at.ixdavan.genome.biojava.cli.report;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The <code>CommandReportChangedListener</code> can be used to
 * save the current state of the command as xml to a file.
 * There are two ways how to use this listener. You can use the constructor BulkWriteCommandReportChangedListener(), 
 * then you can add command reports by using add(). Since no file is set, nothing is written to disk. This is safe to use 
 * if you want to have the report in this listener but not as a changed listener whenever a report in this class changes. 
 * The second way of using this listener is by using the constructor BulkWriteCommandReportChangedListener(File file) 
 * and use add(report, true). In this case whenever a report added to this listener changes,
 * this will be written to disk.
 */
public class BulkWriteCommandReportChangedListener implements CommandReportChangedListener
{
    
    private static final long serialVersionUID = 7164638898036619646L;
    
    /**
     * This file is the file the listener will write the command reports in this listener in the xml format
     */
    private File file_;
    
    /**
     * The reports that are in this listener
     */
    private List<CommandReport> reports_=new ArrayList<CommandReport>();
    
    
    public BulkWriteCommandReportChangedListener()
    {
    }
    
    
    public BulkWriteCommandReportChangedListener(File file)
    {
        this.file_=file;
    }
    
    
    /** 
     * Adds a report to this listener
     * @param report report to be added
     * @param addchangedlistenertoreport if set to true, this listener will be added as a listener to the report
     */
    public void add(CommandReport report, boolean addchangedlistenertoreport)
    {
        this.reports_.add(report);
        if(addchangedlistenertoreport)
        {
            // Registers this listener so that the report's firing setters call reportUpdated here.
            report.addChangedListeners(this);
        }
    }
    
    
    public List<CommandReport> getReports()
    {
        return null;
    }
    
    
    /**
     * Sets the reports, this won't set this listener as a listener to the reports, you have to do that yourself
     * @param reports reports to be added
     */
    public void setReports(List<CommandReport> reports)
    {
        // The list is kept as given, not copied, so later changes to it by the caller show up in
        // the next write.
        this.reports_=reports;    
    }
    
    
    /**
     * @see CommandReportChangedListener#reportUpdated()
     */
    public void reportUpdated()
    {
        // Without a file, notifications are accepted but nothing is written.
        if(this.file_!=null)
        {
            try
            {
                // Every change to any one report rewrites the file with all reports held here, not
                // only the one that changed.
                CommandReportWriter.writeCommandReports(this.file_, this.reports_);
            }
            catch(Exception e)
            {
                // Write failures are only printed, so the report setter that fired this
                // notification never sees them.
                e.printStackTrace();
            }
        }
    }

}
