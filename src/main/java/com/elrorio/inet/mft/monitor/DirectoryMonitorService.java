package com.elrorio.inet.mft.monitor;

import com.elrorio.inet.mft.common.BaseService;
import com.elrorio.inet.mft.common.ClientEventListener;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.ServiceEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Watches the directories of a domain's monitors while the domain runs, and tells the domain's users which
 * monitors it has.
 */
public class DirectoryMonitorService extends BaseService
        implements ServiceEventListener, ClientEventListener, DirectoryMonitorRequest.Handler, MonitorsProvider {

    private final DirectoryMonitor[] monitors;
    private final List<DirectoryMonitorTask> tasks = new ArrayList<DirectoryMonitorTask>();
    private ScheduledExecutorService executor;

    public DirectoryMonitorService(Domain domain, MonitorsProvider provider) {
        super(domain);
        monitors = provider.getMonitors();
        for (DirectoryMonitor monitor : monitors) {
            tasks.add(new DirectoryMonitorTask(domain, monitor));
        }
        bindEvents();
        if (domain.isStarted()) {
            startTasks();
        }
    }

    public DirectoryMonitor[] getMonitors() {
        return (DirectoryMonitor[]) monitors.clone();
    }

    public synchronized void handle(DomainStartedEvent event) {
        startTasks();
    }

    public synchronized void handle(DomainStoppedEvent event) {
        stopTasks();
    }

    public synchronized void handle(DirectoryMonitorRequest request) {
        request.setMonitors((DirectoryMonitor[]) monitors.clone());
    }

    @Override
    public synchronized void destroy() {
        stopTasks();
        super.destroy();
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        domain.bind(DomainStartedEvent.class, this);
        domain.bind(DomainStoppedEvent.class, this);
        domain.bind(DirectoryMonitorRequest.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        domain.unbind(DomainStartedEvent.class, this);
        domain.unbind(DomainStoppedEvent.class, this);
        domain.unbind(DirectoryMonitorRequest.class, this);
        super.unbindEvents();
    }

    private void startTasks() {
        if (executor != null) {
            return;
        }
        executor = Executors.newSingleThreadScheduledExecutor();
        for (DirectoryMonitorTask task : tasks) {
            task.start(executor);
        }
    }

    private void stopTasks() {
        if (executor == null) {
            return;
        }
        for (DirectoryMonitorTask task : tasks) {
            task.stop();
        }
        executor.shutdownNow();
        executor = null;
    }
}
