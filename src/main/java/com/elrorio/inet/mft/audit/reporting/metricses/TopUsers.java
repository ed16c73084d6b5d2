/*
 * Counts sessions per user, using FileInfo2.getTitle as the name and keeping tallies in a
 * TopMetricsBase. A record counts only when its name matches STATUS and its title is not null.
 * getUsernames returns the counted names in DescendingComparator order, and getSessionCount reads
 * one tally. copy wraps a base built by TopMetricsBase's copy constructor, reset empties it, and
 * accept dispatches to the visitor.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;



import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.util.Visitable$VisitorException;
import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable;

public class TopUsers implements Metrics<TopUsers.Visitor> {

    private static final String label = decodeString(toXorChars(""));
    private static final String STATUS = decodeString(toXorChars(""));

    private final TopMetricsBase base;

    public TopUsers() {
        this(new TopMetricsBase());
    }

    /**
     * Private so copy can pass in the duplicated base; the public constructor starts from an empty
     * map.
     */
    private TopUsers(TopMetricsBase base) {
        this.base = base;
    }

    /**
     * The title is read before the status test but used only when the name matches.
     */
    public void update(Report report, FileInfo2 info) {
        String title = info.getTitle();
        if (info.matchesName(STATUS)) {
            // A null title is skipped so it never becomes a key in the map.
            if (title != null) {
                base.incrementEntry(title);
            }
        }
    }

    public void reset() {
        base.reset();
    }

    public TopUsers copy() {
        return new TopUsers(new TopMetricsBase(base));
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

    public String[] getUsernames() {
        return base.getKeys();
    }

    /**
     * Asserts the user is present; a name not returned by getUsernames fails instead of giving
     * zero.
     */
    public long getSessionCount(String username) {
        return base.getValue(username);
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * Only a one-char input is XORed with 108 here; decodeString applies the cycling key
     * afterwards.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 108);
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
     * The key repeats every five indexes; index 9 gives 9 % 5 = 4 and key 108.
     */
    private static char getDecodeChar(int index) {
        int i = index % 5;
        int key;
        if (i == 0) {
            key = 29;
        } else if (i == 1) {
            key = 45;
        } else if (i == 2) {
            key = 88;
        } else if (i == 3) {
            key = 110;
        } else {
            key = 108;
        }
        return (char) key;
    }

    /**
     * Visitor of {@link TopUsers}.
     */
    public interface Visitor extends Visitable$VisitorBase {
        Object handle(TopUsers metrics) throws Visitable$VisitorException;
    }
}
