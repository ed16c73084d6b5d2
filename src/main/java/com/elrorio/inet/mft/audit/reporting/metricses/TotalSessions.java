/*
 * Counts the files whose name matches one of two status constants, choosing between them on each
 * update call. When StringTools.isValidString accepts the report's username, STATUS_USER is the
 * one matched; otherwise STATUS_GENERAL is. The count is a long that reset zeroes, setValue
 * replaces and copy carries into a separate instance, and accept dispatches this object to
 * Visitor.handle. toString returns label, and label and both status constants are built once at
 * class initialization through toChars and decode.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;



import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.util.Visitable$VisitorException;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.util.StringTools;
import com.elrorio.util.Visitable;

public class TotalSessions implements Metrics<TotalSessions.Visitor> {
    private static final String label = decode(toChars(""));
    /**
     * Number of matching files, starting from zero.
     */
    private long value;

    private static final String STATUS_USER = decode(toChars(""));
    private static final String STATUS_GENERAL = decode(toChars(""));

    public TotalSessions() {
    }

    private TotalSessions(long value) {
        this.value = value;
    }

    public void update(Report report, FileInfo2 file) {
        String statusToMatch;
        // The choice is made per call, so reports with and without a valid username can feed the
        // same counter, each matched against its own constant.
        if (StringTools.isValidString(report.getUsername()))
            statusToMatch = STATUS_USER;
        else
            statusToMatch = STATUS_GENERAL;
        // Only a match with the chosen constant counts, so a file matching the other constant adds
        // nothing in this call.
        if (file.matchesName(statusToMatch)) value++;
    }

    public void reset() {
        value = 0;
    }

    public TotalSessions copy() {
        // The new instance starts with the present count and does not follow later changes here.
        return new TotalSessions(value);
    }

    public Object accept(Visitor visitor) throws Visitable$VisitorException {
        return visitor.handle(this);
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        // setValue takes any long as the new count, with no check against the counting rules in
        // update.
        this.value = value;
    }

    @Override
    public String toString() {
        return label;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // The XOR with 6 applies only to a one-character input, and 6 also serves as the
            // default key in decode.
            chars[0] ^= 6;
        }
        return chars;
    }

    // Unmasks an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each position takes the key for its index modulo five, e.g. index 9 takes the
            // default key.
            switch (i % 5) {
                case 0: key = 86; break;
                case 1: key = 84; break;
                case 2: key = 60; break;
                case 3: key = 34; break;
                default: key = 6; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The decoded text is interned, so equal constants share one pooled instance.
        return new String(chars).intern();
    }

    /**
     * Visitor of {@link TotalSessions}.
     */
    public interface Visitor extends Visitable$VisitorBase {
        Object handle(TotalSessions metrics) throws Visitable$VisitorException;
    }
}
