package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/**
 * Describes a domain's syslog service: the syslog host and port, the facility code and the
 * process name (tag) the log records are sent with.
 */
public class SyslogServiceDescriptor implements ServiceDescriptor {

    private String host;
    private int port;
    private int facilityCode;
    private String processName;

    public SyslogServiceDescriptor() {
    }

    public SyslogServiceDescriptor(String host, int port, int facilityCode, String processName) {
        this.host = host;
        this.port = port;
        this.facilityCode = facilityCode;
        this.processName = processName;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getFacilityCode() {
        return facilityCode;
    }

    public void setFacilityCode(int facilityCode) {
        this.facilityCode = facilityCode;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }
}
