package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.util.task.TaskExecutor;

/**
 * Takes the settings of a running syslog service.
 */
public interface SyslogService$Exporter {

    void setHost(String host);

    void setPort(int port);

    void setFacility(Syslog.Facility facility);

    void setProcessName(String processName);

    void setTaskPerformer(TaskExecutor executor);
}
