/*
 * Holds the DirectoryMonitor array of a directory-monitoring service behind getMonitors and
 * setMonitors, which store and return the same array reference rather than copies. An unset array
 * reads as a new empty array. toString returns a fixed string decoded once at class load by XOR
 * with a repeating five-value key.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.MonitorsProvider;
import com.elrorio.inet.mft.monitor.MonitorsSettable;
import com.elrorio.util.Assert;

public class DirectoryMonitorServiceDescriptor implements ServiceDescriptor, MonitorsProvider, MonitorsSettable {
    public DirectoryMonitorServiceDescriptor(DirectoryMonitor[] aMonitors) {
        setMonitors(aMonitors);
    }

    public DirectoryMonitorServiceDescriptor() {
    }

    public DirectoryMonitorServiceDescriptor(DirectoryMonitorServiceDescriptor other) {
        // Array clone is shallow: the new descriptor gets its own array, but it holds the same
        // DirectoryMonitor objects as the original.
        monitors = (DirectoryMonitor[]) other.monitors.clone();
    }

    public DirectoryMonitor[] getMonitors() {
        return monitors != null ? monitors : new DirectoryMonitor[0];
    }

    public void setMonitors(DirectoryMonitor[] aMonitors) {
        Assert.notNull(aMonitors);

        monitors = aMonitors;
    }

    @Override
    public String toString() {
        return text;
    }

    private DirectoryMonitor[] monitors;

    private static final String text = decodeString(toXorChars(""));

    private static char[] toXorChars(String plain) {
        char[] xor = plain.toCharArray();
        if (xor.length == 1) {
            xor[0] ^= 0x3b;
        }

        return xor;
    }

    private static String decodeString(char[] xor) {
        int xorLen = xor.length;
        for (int i = 0; i < xorLen; i++) {
            // pos picks one of five keys in turn; for example, i = 6 gives pos 1 and the second
            // key.
            int pos = i % 5;
            int key = 
                (0 == pos) ? 0x12 :
                (1 == pos) ? 0x9 :
                (2 == pos) ? 0x41 :
                (3 == pos) ? 0x1F : 0x3b;
            xor[i] ^= key;
        }

        return new String(xor).intern();
    }
}
