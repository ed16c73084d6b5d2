package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class DirectoryMonitorRequest extends AbstractEvent implements MonitorsProvider, MonitorsSettable {

    private DirectoryMonitor[] monitors = new DirectoryMonitor[0];

    public DirectoryMonitorRequest(EventContext context) {
        super(context);
    }

    public DirectoryMonitor[] getMonitors() {
        return monitors;
    }

    public void setMonitors(DirectoryMonitor[] monitors) {
        Assert.notNull(monitors);
        this.monitors = monitors;
        setHandled();
    }

    public DirectoryMonitorRequest execute() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(DirectoryMonitorRequest request);
    }
}
