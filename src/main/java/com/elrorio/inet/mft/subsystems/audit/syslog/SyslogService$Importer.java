package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.util.task.TaskExecutor;

/**
 * Gives a new syslog service its settings.
 */
public interface SyslogService$Importer {

    String getHost();

    int getPort();

    Syslog.Facility getFacility();

    String getProcessName();

    TaskExecutor getTaskExecutor();
}
