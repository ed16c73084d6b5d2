/*
 * Base for events that concern one DirectoryMonitor. The monitor is fixed at construction and must
 * not be null. Handlers read the monitor's name and directory through the event rather than
 * through the monitor itself.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public abstract class AbstractDirectoryMonitorEvent
    extends AbstractDomainEvent
{
    protected final DirectoryMonitor monitor;
    // Global switch read by the monitor's loops and toString methods.
    public static boolean singleStep;

    protected AbstractDirectoryMonitorEvent(EventContext eventContext, DirectoryMonitor monitor) {
        super(eventContext);
        Assert.notNull(monitor);
        this.monitor = monitor;
    }

    public DirectoryMonitor getMonitor() {
        return monitor;
    }

    public String getMonitorName() {
        return monitor.getName();
    }

    /**
     * Returns the monitor's configured pathname string as it was set, not a resolved absolute
     * path.
     */
    public String getDirectory() {
        return monitor.getPathname();
    }

}
