/*
 * Collects the distinct getOwner values of files passed to update, and getValue reports how many
 * there are. A file adds its owner value only when that value is non-null and the file's name
 * matches the status chosen for the report. STATUS_USER is used when StringTools.isValidString
 * accepts the report's username, and STATUS_GENERAL is used otherwise. The values live in a raw
 * Set that reset clears and copy duplicates through CollectionTools.copy. accept dispatches to
 * Visitor.handle, and toString returns label.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;



import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.util.Visitable$VisitorException;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.Visitable;

import java.util.HashSet;
import java.util.Set;

public class TotalUniqueIps implements Metrics<TotalUniqueIps.Visitor> {
    private static final String label = decode(toChars(""));

    private static final String STATUS_USER = decode(toChars(""));
    private static final String STATUS_GENERAL = decode(toChars(""));

    /**
     * The set starts empty and holds each added value at most once, so getValue never counts a
     * repeat.
     */
    private Set uniqueIps;

    public TotalUniqueIps() {
        // The public constructor starts from an empty HashSet, while copy passes its own set to
        // the private constructor.
        this(new HashSet());
    }

    private TotalUniqueIps(Set uniqueIps) {
        this.uniqueIps = uniqueIps;
    }

    public void update(Report report, FileInfo2 file) {
        String ip = file.getOwner();
        // A null owner is skipped before the status check, so it never enters the set.
        if (ip == null) return;

        String statusToMatch;
        // The status constant is chosen on every call from that report's username, as in a plain
        // session count.
        if (StringTools.isValidString(report.getUsername()))
            statusToMatch = STATUS_USER;
        else
            statusToMatch = STATUS_GENERAL;
        if (file.matchesName(statusToMatch)) {
            // Adding a value already present leaves the set and its size unchanged, e.g. three
            // matches from two distinct owners give a value of 2.
            uniqueIps.add(ip);
        }
    }

    public void reset() {
        // clear empties the existing set in place, so a reference previously returned by
        // getUniqueIps also sees it empty.
        uniqueIps.clear();
    }

    public TotalUniqueIps copy() {
        return new TotalUniqueIps(CollectionTools.copy(uniqueIps));
    }

    public Object accept(Visitor visitor) throws Visitable$VisitorException {
        return visitor.handle(this);
    }

    public long getValue() {
        // The count is the current size of the set, widened from int to long.
        return uniqueIps.size();
    }

    public Set getUniqueIps() {
        // Returns the field itself, so changes made through it show up in getValue.
        return uniqueIps;
    }

    public void setUniqueIps(Set uniqueIps) {
        // The argument's elements are copied into a new HashSet, so later changes to the argument
        // do not reach this object; a null argument makes the HashSet constructor throw
        // NullPointerException.
        this.uniqueIps = new HashSet(uniqueIps);
    }

    @Override
    public String toString() {
        return label;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is XORed with 0x6e first, the same value decode uses as
            // its default key.
            chars[0] ^= 0x6e;
        }
        return chars;
    }

    // Unmasks an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by index modulo five, e.g. index 3 and index 8 share the case-3
            // key.
            switch (i % 5) {
                case 0: key = 116; break;
                case 1: key = 51; break;
                case 2: key = 37; break;
                case 3: key = 48; break;
                default: key = 110; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The result is interned to the pooled String for these characters.
        return new String(chars).intern();
    }

    /**
     * Visitor of {@link TotalUniqueIps}.
     */
    public interface Visitor extends Visitable$VisitorBase {
        Object handle(TotalUniqueIps metrics) throws Visitable$VisitorException;
    }
}
