/*
 * Supplies the current set of configured monitors as an array.
 */
package com.elrorio.inet.mft.monitor;

public interface MonitorsProvider {

    DirectoryMonitor[] getMonitors();
}
