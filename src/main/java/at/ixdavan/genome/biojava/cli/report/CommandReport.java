/*
 * Holds the state of one command run: name, description, key, start and finish times, estimated
 * runtime, processing units, error, warnings, arguments and free-form meta information. Most
 * setters come in pairs: the one-argument form delegates with firelisteners set to true, and the
 * two-argument form stores the value and then optionally calls fireListeners. fireListeners calls
 * reportUpdated on each registered CommandReportChangedListener, one after another on the caller's
 * thread. The getter/setter shape lets CommandReportWriter and CommandReportReader store lists of
 * these reports as XML through XMLEncoder and XMLDecoder.
 */
package at.ixdavan.genome.biojava.cli.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandReport implements Serializable
{
    private static final long serialVersionUID = 1087012097799095564L;
    
    private String command_name_;
    private String command_description_;
    private String key_;
    
    /**
     * Times and runtime start at -1 until they are set; the no-argument setStarted and setFinished
     * store milliseconds since the epoch from System.currentTimeMillis.
     */
    private long started_=-1;
    private long finished_=-1;
    private long estimated_runtime_=-1;
    /**
     * Starts as a single -1 so that getProcessingUnits and getProcessingUnitsString have an
     * element to read before any setter runs.
     */
    private long[] processing_units_={-1};
    private String processing_units_description_;
    
    private String error_message_;
    
    private Exception error_exception_=null;
    
    /**
     * Stays null until setWarnings or the first addWarning call, so getWarnings can return null.
     */
    private List<String> warnings_;
    
    private List<String> arguments_;
    
    /**
     * The getter returns this same map, so entries put through it change the report without
     * notifying listeners.
     */
    private Map<String, String> meta_information_=new HashMap<String, String>();
    
    /**
     * Listeners are called in the order they were added; duplicates are not checked, so a listener
     * added twice is notified twice.
     */
    private List<CommandReportChangedListener> changed_listeners_=new ArrayList<CommandReportChangedListener>();

    
    public String getCommandName()
    {
        return command_name_;
    }

    
    public void setCommandName(String commandName)
    {
        // Passing false to the two-argument setters lets several fields be changed and followed by
        // a single fireListeners call.
        this.setCommandName(commandName, true);
    }

    
    public void setCommandName(String commandName, boolean firelisteners)
    {
        command_name_=commandName;
        if(firelisteners)
            this.fireListeners();
    }

    
    public String getCommandDescription()
    {
        return command_description_;
    }

    
    public void setCommandDescription(String commandDescription)
    {
        this.setCommandDescription(commandDescription, true);
    }

    
    public void setCommandDescription(String commandDescription, boolean firelisteners)
    {
        command_description_=commandDescription;
        if(firelisteners)
            this.fireListeners();
    }
    
    
    public String getKey()
    {
        return key_;
    }
    
    
    /**
     * Unlike the other setters, this one never notifies listeners.
     */
    public void setKey(String key)
    {
        key_=key;
    }
    
    
    public long getStarted()
    {
        return started_;
    }

    
    public void setStarted()
    {
        this.setStarted(System.currentTimeMillis());
    }
    
    
    public void setStarted(long started)
    {
        this.setStarted(started, true);
    }

    
    public void setStarted(long started, boolean firelisteners)
    {
        started_=started;
        if(firelisteners)
            this.fireListeners();
    }

    
    public long getFinished()
    {
        return finished_;
    }

    
    public void setFinished()
    {
        this.setFinished(System.currentTimeMillis());
    }

    
    public void setFinished(long finished)
    {
        this.setFinished(finished, true);
    }

    
    public void setFinished(long finished, boolean firelisteners)
    {
        finished_=finished;
        if(firelisteners)
            this.fireListeners();
    }

    
    public long getEstimatedRuntime()
    {
        return estimated_runtime_;
    }

    
    public void setEstimatedRuntime(long estimatedRuntime)
    {
        this.setEstimatedRuntime(estimatedRuntime, true);
    }

    
    public void setEstimatedRuntime(long estimatedRuntime, boolean firelisteners)
    {
        estimated_runtime_=estimatedRuntime;
        if(firelisteners)
            this.fireListeners();
    }
    
    
    public void setProcessingUnitsString()
    {
        
    }
    
    
    /**
     * Joins the units with slashes: for {3, 10, 7} the loop builds "/3/10/7" and substring(1)
     * drops the leading slash to give "3/10/7"; a single element {5} gives "5", and an empty array
     * gives "".
     */
    public String getProcessingUnitsString()
    {
        if(this.processing_units_.length==1)
            return this.processing_units_[0]+"";
        else if(this.processing_units_.length>1)
        {
            String ret="";
            for(long curunit : this.processing_units_)
            {
                ret+="/"+curunit;
            }
            ret=ret.substring(1);
            return ret;
        }
        else
            return "";
    }
    

    public long getProcessingUnits()
    {
        // Reads only the first entry, so the array must hold at least one element.
        return processing_units_[0];
    }

    
    public void setProcessingUnits(long processingUnits)
    {
        this.setProcessingUnits(processingUnits, true);
    }

    
    public void setProcessingUnits(long processingUnits, boolean fire_listener)
    {
        // Replaces the whole array with a one-element array, dropping any other units set before.
        processing_units_=new long[]{processingUnits};
        if(fire_listener)
            fireListeners();
    }
    
    
    public long[] getAllProcessingUnits()
    {
        // Hands out the stored array itself; writing into it changes this report without notifying
        // listeners.
        return processing_units_;
    }


    public void setAllProcessingUnits(long[] processingUnits)
    {
        this.setAllProcessingUnits(processingUnits, true);
    }
    
    
    public void setAllProcessingUnits(long[] processingUnits, boolean firelisteners)
    {
        // Keeps the caller's array as it is, without copying it.
        processing_units_=processingUnits;
        if(firelisteners)
            fireListeners();
    }

    
    public String getProcessingUnitsDescription()
    {
        return processing_units_description_;
    }

    
    public void setProcessingUnitsDescription(String processingUnitsDescription)
    {
        this.setProcessingUnitsDescription(processingUnitsDescription, true);
    }

    
    public void setProcessingUnitsDescription(String processingUnitsDescription, boolean firelisteners)
    {
        processing_units_description_=processingUnitsDescription;
        if(firelisteners)
            this.fireListeners();
    }
    
    
    public Map<String, String> getMetaInformation()
    {
        return meta_information_;
    }
    
    
    public void setMetaInformation(Map<String, String> metaInformation)
    {
        this.setMetaInformation(metaInformation, true);
    }
    
    
    public void setMetaInformation(Map<String, String> metaInformation, boolean firelisteners)
    {
        meta_information_=metaInformation;
        if(firelisteners)
            this.fireListeners();
    }
    
    
    public String getErrorMessage()
    {
        return error_message_;
    }





    
    public void setErrorMessage(String error_message)
    {
        this.setErrorMessage(error_message, true);
    }

    
    public void setErrorMessage(String error_message, boolean firelisteners)
    {
        error_message_=error_message;
        if(firelisteners)
            this.fireListeners();
    }

    
    public Exception getErrorException()
    {
        return error_exception_;
    }

    
    public void setErrorException(Exception error_exception)
    {
        this.setErrorException(error_exception, true);
    }
    
    
    public void setErrorException(Exception error_exception, boolean firelisteners)
    {
        error_exception_=error_exception;
        if(firelisteners)
            this.fireListeners();
    }
    
    

    public List<String> getArguments()
    {
        return arguments_;
    }

    
    public void setArguments(List<String> arguments)
    {
        this.setArguments(arguments, true);
    }

    
    public void setArguments(List<String> arguments, boolean firelisteners)
    {
        arguments_=arguments;
        if(firelisteners)
            this.fireListeners();
    }

    
    public List<String> getWarnings()
    {
        return warnings_;
    }

    
    public void setWarnings(List<String> warnings)
    {
        this.setWarnings(warnings, true);
    }

    
    public void setWarnings(List<String> warnings, boolean firelisteners)
    {
        warnings_=warnings;
        if(firelisteners)
            this.fireListeners();
    }


    public void addWarning(String warning)
    {
        this.addWarning(warning, true);
    }


    public void addWarning(String warning, boolean firelisteners)
    {
        // Creates the list lazily on the first warning.
        if(warnings_==null)
            warnings_=new ArrayList<String>();
        warnings_.add(warning);
        if(firelisteners)
            this.fireListeners();
    }


    public List<CommandReportChangedListener> getChangedListeners()
    {
        return changed_listeners_;
    }


    public void setChangedListeners(List<CommandReportChangedListener> changed_listeners)
    {
        changed_listeners_=changed_listeners;
    }
    
    
    public void addChangedListeners(CommandReportChangedListener changed_listener)
    {
        // Adds to the current list, so the list must not be null at this point.
        this.changed_listeners_.add(changed_listener);
    }
    
    
    public void fireListeners()
    {
        // With a null list nothing is notified; otherwise an exception thrown by one listener
        // stops the listeners after it from being called.
        if(changed_listeners_!=null)
        {
            for(CommandReportChangedListener changed : changed_listeners_)
                changed.reportUpdated();
        }
    }
    
    

}
