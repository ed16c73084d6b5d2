/*
 * Fired by DirectoryMonitorTask whenever the snapshot's quota reports exceeded. The event stores
 * no byte counts of its own: getQuota reads the limit from the monitor at call time and returns 0
 * when the monitor has no quota.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class DirectoryMonitorQuotaExceededEvent
    extends AbstractDirectoryMonitorEvent {

    public DirectoryMonitorQuotaExceededEvent(EventContext ctx, DirectoryMonitor source) {
        super(ctx, source);
    }

    public long getQuota() {
        DirectoryQuota quota = monitor.getQuota();
        return quota != null ? quota.getValue() : 0L;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((DirectoryMonitorQuotaExceededEventHandler) eventHandler).handle(this);
    }
}
