package at.ixdavan.genome.biojava.cli.report;

import java.io.Serializable;

/**
 *
 *Classes implementing this interface can be added to a CommandReport to be notified when it changes
 */
public interface CommandReportChangedListener extends Serializable
{
    
    /**
     * Is called when the CommandReport to which this listener is added changes
     */
    public void reportUpdated();

}
