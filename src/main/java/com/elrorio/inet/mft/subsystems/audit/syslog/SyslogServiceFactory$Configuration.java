/*
 * Adapts a SyslogServiceDescriptor to the importer and exporter views that a SyslogService reads
 * and writes. Each host, port and process-name accessor passes straight through to the wrapped
 * descriptor, and the facility is stored there as its numeric code. An importer wraps a descriptor
 * it is given, while an exporter wraps a fresh one that is filled in and then handed back by
 * asDescriptor. The task executor is not stored but built from the thread flag.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.util.Assert;
import com.elrorio.util.task.SameThreadExecutor;
import com.elrorio.util.task.SingleThreadedExecutor;
import com.elrorio.util.task.TaskExecutor;

final class SyslogServiceFactory$Configuration implements SyslogService$Importer, SyslogService$Exporter {

    private final SyslogServiceDescriptor descriptor;
    private boolean useSeparatedThread;

    /**
     * Rejects a null descriptor at once, since every accessor dereferences it.
     */
    public static SyslogServiceFactory$Configuration getImporter(SyslogServiceDescriptor descriptor, boolean useSeparatedThead) {
        Assert.notNull(descriptor);
        return new SyslogServiceFactory$Configuration(descriptor, useSeparatedThead);
    }

    /**
     * Starts from a new, empty descriptor with the thread flag off; callers fill it and read it
     * back through asDescriptor.
     */
    public static SyslogServiceFactory$Configuration getExporter() {
        return new SyslogServiceFactory$Configuration(new SyslogServiceDescriptor(), false);
    }

    private SyslogServiceFactory$Configuration(SyslogServiceDescriptor descriptor, boolean useSeparatedThread) {
        this.descriptor = descriptor;
        this.useSeparatedThread = useSeparatedThread;
    }

    public SyslogServiceDescriptor asDescriptor() {
        return descriptor;
    }

    public String getHost() {
        return descriptor.getHost();
    }

    public void setHost(String host) {
        descriptor.setHost(host);
    }

    public int getPort() {
        return descriptor.getPort();
    }

    public void setPort(int port) {
        descriptor.setPort(port);
    }

    public Syslog.Facility getFacility() {
        return Syslog.Facility.fromCode(descriptor.getFacilityCode());
    }

    public void setFacility(Syslog.Facility facility) {
        // Stores only facility.code(), so a null facility fails here with a NullPointerException.
        descriptor.setFacilityCode(facility.code());
    }

    public String getProcessName() {
        return descriptor.getProcessName();
    }

    public void setProcessName(String processName) {
        descriptor.setProcessName(processName);
    }

    /**
     * Builds a new executor on every call, so two calls return two distinct executors: a
     * SingleThreadedExecutor when the flag is set, otherwise a SameThreadExecutor.
     */
    public TaskExecutor getTaskExecutor() {
        return useSeparatedThread ? new SingleThreadedExecutor(true) : new SameThreadExecutor();
    }

    public void setTaskPerformer(TaskExecutor executor) {
        // the executor is derived from useSeparatedThread instead
    }

}
