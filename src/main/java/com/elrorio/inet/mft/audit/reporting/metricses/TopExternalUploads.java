/*
 * Counts FileInfo2 records per path, keeping the tallies in a TopMetricsBase. A record counts only
 * when its name matches STATUS and it carries a path. update feeds each record in, getFilenames
 * returns the counted paths in the base's DescendingComparator order, and getFileCount reads one
 * tally. copy builds a second instance through TopMetricsBase's copy constructor, reset empties
 * the map, and accept passes this instance to the visitor's handle method.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;



import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.util.Visitable$VisitorException;
import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable;

public class TopExternalUploads implements Metrics<TopExternalUploads.Visitor> {

    /**
     * Returned by toString; built once at class initialization by passing the literal through
     * toXorChars and then decodeString.
     */
    private static final String label = decodeString(toXorChars(""));
    private static final String STATUS = decodeString(toXorChars(""));

    private final TopMetricsBase base;

    public TopExternalUploads() {
        this(new TopMetricsBase());
    }

    /**
     * Private so copy can wrap a base it has already duplicated; the public constructor starts
     * from an empty map.
     */
    private TopExternalUploads(TopMetricsBase base) {
        this.base = base;
    }

    /**
     * The hasPath check keeps a missing path from becoming a key. Each match adds one to that
     * path's entry, which getEntry creates at zero the first time the path is seen.
     */
    public void update(Report report, FileInfo2 info) {
        if (info.matchesName(STATUS) && info.hasPath()) {
            base.incrementEntry(info.getPath());
        }
    }

    public void reset() {
        base.reset();
    }

    public TopExternalUploads copy() {
        return new TopExternalUploads(new TopMetricsBase(base));
    }

    public Object accept(Visitor visitor) throws Visitable$VisitorException {
        return visitor.handle(this);
    }

    public NamedEntry[] getEntries() {
        return base.getEntries();
    }

    public void setEntries(NamedEntry[] entries) {
        base.setEntries(entries);
    }

    public String[] getFilenames() {
        return base.getKeys();
    }

    /**
     * Goes through TopMetricsBase.getValue, which asserts the key is present, so take names from
     * getFilenames rather than passing an uncounted path.
     */
    public long getFileCount(String file) {
        return base.getValue(file);
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * Only a one-char input has that char XORed with 127 here; empty or longer input passes
     * through unchanged, and decodeString then applies the cycling key.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 127);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int n = chars.length;
        int len = n;

        for (int i = 0; i < len; i++) {
            chars[i] = (char) (chars[i] ^ getDecodeChar(i));
        }
        return new String(chars).intern();
    }

    /**
     * Picks the XOR key by index modulo 5, so keys repeat every five chars; for example index 7
     * gives 7 % 5 = 2 and key 1.
     */
    private static char getDecodeChar(int index) {
        int i = index % 5;
        int key;
        if (i == 0) {
            key = 101;
        } else if (i == 1) {
            key = 24;
        } else if (i == 2) {
            key = 1;
        } else if (i == 3) {
            key = 125;
        } else {
            key = 127;
        }
        return (char) key;
    }

    /**
     * Visitor of {@link TopExternalUploads}.
     */
    public interface Visitor extends Visitable$VisitorBase {
        Object handle(TopExternalUploads metrics) throws Visitable$VisitorException;
    }
}
