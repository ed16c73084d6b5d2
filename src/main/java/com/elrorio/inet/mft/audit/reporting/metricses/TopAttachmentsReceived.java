/*
 * Tallies how often each path appears among records whose name matches STATUS, keeping the counts
 * in a TopMetricsBase keyed by path. Records that fail the name check or have no path leave the
 * tally unchanged. Entries, keys and per-key counts are read through the base. copy wraps a
 * TopMetricsBase built from this one's, and accept hands the instance to a visitor.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable$VisitorException;

public class TopAttachmentsReceived implements Metrics<TopAttachmentsReceived$Visitor> {

    /**
     * Assigned in the static block below before any instance exists; update uses it as the name
     * filter.
     */
    private static final String STATUS;
    private final TopMetricsBase base;
    private static final String text;

    static {
        STATUS = xorToString(toXorChars(""));
    }

    public TopAttachmentsReceived() {
        this(new TopMetricsBase());
    }

    /**
     * Unlike the date metrics, this constructor does no null check, so a null base would show up
     * only when a method calls into it.
     */
    private TopAttachmentsReceived(TopMetricsBase base) {
        this.base = base;
    }

    @Override
    public void update(Report report, FileInfo2 fileInfo) {
        if (!fileInfo.matchesName(STATUS)) {
            return;
        }

        // hasPath is checked before getPath, so only records that report a path add to the tally.
        if (fileInfo.hasPath()) {
            base.incrementEntry(fileInfo.getPath());
        }
    }

    public void reset() {
        base.reset();
    }

    @Override
    public TopAttachmentsReceived copy() {
        // The copy has its own TopMetricsBase object, separate from this one's.
        return new TopAttachmentsReceived(new TopMetricsBase(base));
    }

    @Override
    public Object accept(TopAttachmentsReceived$Visitor visitor) throws Visitable$VisitorException {
        return visitor.handle(this);
    }

    public NamedEntry[] getEntries() {
        return base.getEntries();
    }

    public void setEntries(NamedEntry[] entries) {
        base.setEntries(entries);
    }

    /**
     * The keys are the paths counted by update.
     */
    public String[] getFilenames() {
        return base.getKeys();
    }

    /**
     * Looks up the count for one path in the base.
     */
    public long getFileCount(String filename) {
        return base.getValue(filename);
    }

    @Override
    public String toString() {
        return text;
    }

    static {
        // Runs once at class initialization; toString returns this same interned string for every
        // instance.
        text = xorToString(toXorChars(""));
    }

    /**
     * Only a one-character input gets the extra XOR with 84; any other length passes through
     * unchanged.
     */
    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 84;
        }
        return chars;
    }

    // XORs each character with a position-dependent key.
    private static String xorToString(char[] chars) {
        char[] xorhar = chars;
        int i = 0;
        while (xorhar.length > i) {
            // Index 1 and index 3 both use 90; index 5 wraps back to 58.
            xorhar[i] ^= getChar(i);
            i++;
        }
        return new String(xorhar).intern();
    }

    private static int getChar(int i) {
        int integer = 0;
        switch (i % 5) {
            case 0:
                integer = 58;
                break;
            case 1:
                integer = 90;
                break;
            case 2:
                integer = 43;
                break;
            case 3:
                integer = 90;
                break;
            default:
                integer = 84;
                break;
        }
        return integer;
    }
}
