/*
 * Counts records by their name, admitting only names that start with one of the ERRORS prefixes.
 * The full name, not a path, becomes the key in a TopMetricsBase, so each distinct name gets its
 * own tally. Names and counts are read through the base, copy wraps a TopMetricsBase built from
 * this one's, and accept hands the instance to a visitor.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable$VisitorException;

public class TopErrors implements Metrics<TopErrors$Visitor> {

    /**
     * The prefixes isErrorCode tests names against, in array order.
     */
    private static final String ERRORS[] = {"", "", ""};
    private final TopMetricsBase base;
    private static final String text;

    public TopErrors() {
        this(new TopMetricsBase());
    }

    /**
     * There is no null check here; a null base would fail only when a method calls into it.
     */
    private TopErrors(TopMetricsBase base) {
        this.base = base;
    }

    @Override
    public void update(Report report, FileInfo2 fileInfo) {
        String name = fileInfo.getName();
        // The null test comes first, so isErrorCode never calls startsWith on a null name.
        if (name == null || !isErrorCode(name)) {
            return;
        }

        // The whole name is the key, so two names sharing a prefix are counted apart.
        base.incrementEntry(name);
    }

    public void reset() {
        base.reset();
    }

    @Override
    public TopErrors copy() {
        // The copy is backed by a separate TopMetricsBase object.
        return new TopErrors(new TopMetricsBase(base));
    }

    @Override
    public Object accept(TopErrors$Visitor visitor) throws Visitable$VisitorException {
        return visitor.handle(this);
    }

    public NamedEntry[] getEntries() {
        return base.getEntries();
    }

    public void setEntries(NamedEntry[] entries) {
        base.setEntries(entries);
    }

    /**
     * Scans the prefixes in order and stops at the first match, so a name matching several
     * prefixes is still counted once per update.
     */
    private boolean isErrorCode(String name) {
        int i = 0;
        while (ERRORS.length > i) {
            if (name.startsWith(ERRORS[i])) {
                return true;
            }
            i++;
        }

        return false;
    }

    /**
     * The keys are the full record names counted by update.
     */
    public String[] getErrors() {
        return base.getKeys();
    }

    /**
     * The lookup needs the exact counted name; a bare prefix matches only if some record's name
     * equaled it.
     */
    public long getErrorCount(String errorCode) {
        return base.getValue(errorCode);
    }

    @Override
    public String toString() {
        return text;
    }

    static {
        // Runs once at class initialization, so every instance's toString returns this same
        // string.
        text = xorToString(toXorChars(""));
    }

    /**
     * The extra XOR with 110 applies only to a one-character input.
     */
    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 110;
        }
        return chars;
    }

    // XORs each character with a position-dependent key.
    private static String xorToString(char[] chars) {
        char[] xorhar = chars;
        int i = 0;
        while (xorhar.length > i) {
            // Index 1 uses 2, and index 6 uses it again because 6 % 5 is 1.
            xorhar[i] ^= getChar(i);
            i++;
        }
        return new String(xorhar).intern();
    }

    private static int getChar(int i) {
        int integer = 0;
        switch (i % 5) {
            case 0:
                integer = 3;
                break;
            case 1:
                integer = 2;
                break;
            case 2:
                integer = 48;
                break;
            case 3:
                integer = 117;
                break;
            default:
                integer = 110;
                break;
        }
        return integer;
    }
}
