/*
 * Quota that never reports exceeded. DirectorySnapshot uses it when a monitor has no quota, and
 * its inherited totals still update.
 */
package com.elrorio.inet.mft.monitor;

class UnlimitedQuota extends DirectoryQuota {
    private UnlimitedQuota() {
    }

    @Override
    public boolean isExceeded() {
        return false;
    }

    UnlimitedQuota(ScanMarker unused) {
        this();
    }
}
