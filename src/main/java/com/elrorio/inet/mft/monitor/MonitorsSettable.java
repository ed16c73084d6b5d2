/*
 * Accepts a replacement array of monitor configurations.
 */
package com.elrorio.inet.mft.monitor;

public interface MonitorsSettable {

    void setMonitors(DirectoryMonitor[] monitors);
}
