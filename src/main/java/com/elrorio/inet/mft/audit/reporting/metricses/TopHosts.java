/*
 * Counts sessions per host, taking the host from FileInfo2.getGroup and keeping the tallies in a
 * TopMetricsBase. The name a record must match depends on the report: a report whose username
 * passes StringTools.isValidString uses STATUS_USER, any other uses STATUS_GENERAL. getHosts lists
 * hosts in the base's DescendingComparator order and getSessionCount reads one tally. copy
 * duplicates the base through its copy constructor, reset empties it, and accept dispatches to the
 * visitor.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;



import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.util.Visitable$VisitorException;
import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.StringTools;
import com.elrorio.util.Visitable;

public class TopHosts implements Metrics<TopHosts.Visitor> {

    private static final String label = decodeString(toXorChars(""));
    private static final String STATUS_GENERAL = decodeString(toXorChars(""));
    private static final String STATUS_USER = decodeString(toXorChars(""));

    private final TopMetricsBase base;

    public TopHosts() {
        this(new TopMetricsBase());
    }

    private TopHosts(TopMetricsBase base) {
        this.base = base;
    }

    /**
     * Records without a group return before any status is chosen, so null never becomes a key.
     */
    public void update(Report report, FileInfo2 info) {
        String hostname = info.getGroup();
        if (hostname == null) {
            return;
        }

        // The status is chosen on every call from the report passed in, so the same record can
        // count under one report and be skipped under another.
        String status = StringTools.isValidString(report.getUsername()) ? STATUS_USER : STATUS_GENERAL;
        if (info.matchesName(status)) {
            base.incrementEntry(hostname);
        }
    }

    public void reset() {
        base.reset();
    }

    /**
     * Passes the base through TopMetricsBase's copy constructor, which builds the new base from
     * CollectionTools.copy of the entries.
     */
    public TopHosts copy() {
        return new TopHosts(new TopMetricsBase(base));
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

    public String[] getHosts() {
        return base.getKeys();
    }

    /**
     * Asserts the host is present, so an uncounted host fails instead of yielding zero; take names
     * from getHosts.
     */
    public long getSessionCount(String host) {
        return base.getValue(host);
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * A single-char input is XORed with 4 first; other lengths are left for decodeString.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 4);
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
     * The key cycles every five indexes: index 5 gives 5 % 5 = 0 and key 56, the same as index 0.
     */
    private static char getDecodeChar(int index) {
        int i = index % 5;
        int key;
        if (i == 0) {
            key = 56;
        } else if (i == 1) {
            key = 95;
        } else if (i == 2) {
            key = 18;
        } else if (i == 3) {
            key = 86;
        } else {
            key = 4;
        }
        return (char) key;
    }

    /**
     * Visitor of {@link TopHosts}.
     */
    public interface Visitor extends Visitable$VisitorBase {
        Object handle(TopHosts metrics) throws Visitable$VisitorException;
    }
}
