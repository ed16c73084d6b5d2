package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.inet.mft.EntryFormat;
import com.elrorio.inet.mft.EntryFormatter;
import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.inet.mft.audit.logging.AbstractAuditEventLogger;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.task.Task;
import com.elrorio.util.task.TaskExecutor;

import java.io.IOException;
import java.util.logging.Level;

/**
 * Sends the log records of a domain to a syslog daemon.
 */
public class SyslogService extends AbstractAuditEventLogger {

    private static final EntryFormat formatter = new EntryFormatter();

    private final String host;
    private final int port;
    private final Syslog.Facility facility;
    private final String processName;
    private final Syslog syslog;
    private final TaskExecutor taskExecutor;

    public SyslogService(Domain domain, SyslogService$Importer importer) {
        super(domain, false);
        host = importer.getHost();
        port = importer.getPort();
        facility = importer.getFacility();
        processName = importer.getProcessName();
        syslog = new Syslog(host, port, facility, processName);
        taskExecutor = importer.getTaskExecutor();
        taskExecutor.start();
        bindEvents();
    }

    public void export(SyslogService$Exporter exporter) {
        exporter.setHost(host);
        exporter.setPort(port);
        exporter.setFacility(facility);
        exporter.setProcessName(processName);
        exporter.setTaskPerformer(taskExecutor);
    }

    @Override
    public void dispose() {
        super.dispose();
        taskExecutor.stop();
    }

    @Override
    protected void publish(FileInfo2 entry) {
        final String message = formatter.formatEntry(entry);
        taskExecutor.addTask(new Task() {
            public void run() {
                try {
                    syslog.send(message);
                } catch (IOException e) {
                    logger.log(Level.WARNING, e.getMessage(), e);
                }
            }
        });
    }
}
