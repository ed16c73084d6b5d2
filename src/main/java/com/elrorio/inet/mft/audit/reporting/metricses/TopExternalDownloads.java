/*
 * Tallies how often each path occurs among records whose name matches STATUS, keeping the counts
 * in a TopMetricsBase keyed by path. A record that fails the name check or lacks a path changes
 * nothing. Entries, keys and per-path counts are read through the base. copy builds an instance
 * over a TopMetricsBase made from this one's, and accept dispatches to a visitor.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable$VisitorException;

public class TopExternalDownloads implements Metrics<TopExternalDownloads$Visitor> {

    /**
     * Assigned in the static block below before any instance exists; update filters records by it.
     */
    private static final String STATUS;
    private final TopMetricsBase base;
    private static final String text;

    static {
        STATUS = xorToString(toXorChars(""));
    }

    public TopExternalDownloads() {
        this(new TopMetricsBase());
    }

    /**
     * There is no null check on the base, unlike the date metrics' private constructors.
     */
    private TopExternalDownloads(TopMetricsBase base) {
        this.base = base;
    }

    @Override
    public void update(Report report, FileInfo2 fileInfo) {
        if (!fileInfo.matchesName(STATUS)) {
            return;
        }

        // hasPath is tested before getPath, so records without a path add nothing.
        if (fileInfo.hasPath()) {
            base.incrementEntry(fileInfo.getPath());
        }
    }

    public void reset() {
        base.reset();
    }

    @Override
    public TopExternalDownloads copy() {
        // The copy gets its own TopMetricsBase object.
        return new TopExternalDownloads(new TopMetricsBase(base));
    }

    @Override
    public Object accept(TopExternalDownloads$Visitor visitor) throws Visitable$VisitorException {
        return visitor.handle(this);
    }

    public NamedEntry[] getEntries() {
        return base.getEntries();
    }

    public void setEntries(NamedEntry[] entries) {
        base.setEntries(entries);
    }

    /**
     * Returns the paths counted by update, as held in the base's keys.
     */
    public String[] getFilenames() {
        return base.getKeys();
    }

    /**
     * Returns the base's count for the given path.
     */
    public long getFileCount(String filename) {
        return base.getValue(filename);
    }

    @Override
    public String toString() {
        return text;
    }

    static {
        // Computed once at class initialization and shared by every instance's toString.
        text = xorToString(toXorChars(""));
    }

    /**
     * Only a one-character input gets the extra XOR with 122; other lengths pass through.
     */
    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 122;
        }
        return chars;
    }

    // XORs each character with a position-dependent key.
    private static String xorToString(char[] chars) {
        char[] xorhar = chars;
        int i = 0;
        while (xorhar.length > i) {
            // Index 2 uses 105, and index 10 wraps back to 127 because 10 % 5 is 0.
            xorhar[i] ^= getChar(i);
            i++;
        }
        return new String(xorhar).intern();
    }

    private static int getChar(int i) {
        int integer = 0;
        switch (i % 5) {
            case 0:
                integer = 127;
                break;
            case 1:
                integer = 72;
                break;
            case 2:
                integer = 105;
                break;
            case 3:
                integer = 78;
                break;
            default:
                integer = 122;
                break;
        }
        return integer;
    }
}
