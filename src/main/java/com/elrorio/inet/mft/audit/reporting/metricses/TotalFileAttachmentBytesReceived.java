/*
 * Accumulates, over every update call, the getTimeout value of each file that both matches STATUS
 * by name and reports hasTimeout. The total is a long that reset clears, setValue replaces and
 * copy duplicates into an independent instance. A visitor reaches the total through accept, which
 * dispatches to Visitor.handle with this object. toString returns label, which, like STATUS, is
 * computed once at class initialization by running a literal through toChars and decode.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;



import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.util.Visitable$VisitorException;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.util.Visitable;

public class TotalFileAttachmentBytesReceived implements Metrics<TotalFileAttachmentBytesReceived.Visitor> {
    private static final String label = decode(toChars(""));
    /**
     * Running sum of the added getTimeout values, starting from zero.
     */
    private long value;

    private static final String STATUS = decode(toChars(""));

    public TotalFileAttachmentBytesReceived() {
    }

    private TotalFileAttachmentBytesReceived(long value) {
        this.value = value;
    }

    public void update(Report report, FileInfo2 file) {
        // Both conditions must hold: a name match without hasTimeout, or a timeout on a
        // non-matching file, adds nothing.
        if (!file.matchesName(STATUS) || !file.hasTimeout()) return;
        // The amount added is the file's getTimeout value, e.g. matches reporting 300 and 200
        // leave a total of 500.
        value += file.getTimeout();
    }

    public void reset() {
        value = 0;
    }

    public TotalFileAttachmentBytesReceived copy() {
        // A new instance receives the current sum, and updates made afterwards to either instance
        // stay separate.
        return new TotalFileAttachmentBytesReceived(value);
    }

    public Object accept(Visitor visitor) throws Visitable$VisitorException {
        return visitor.handle(this);
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return label;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // The XOR with 0x31 applies only when the input has exactly one character, and 0x31
            // equals the key decode applies at index 4 modulo 5.
            chars[0] ^= 0x31;
        }
        return chars;
    }

    // Unmasks an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters, so index 8 takes the case-3 key; XORing twice
            // with one key gives back the input.
            switch (i % 5) {
                case 0: key = 60; break;
                case 1: key = 101; break;
                case 2: key = 71; break;
                case 3: key = 11; break;
                default: key = 49; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The decoded text is interned so equal constants resolve to the same String object.
        return new String(chars).intern();
    }

    /**
     * Visitor of {@link TotalFileAttachmentBytesReceived}.
     */
    public interface Visitor extends Visitable$VisitorBase {
        Object handle(TotalFileAttachmentBytesReceived metrics) throws Visitable$VisitorException;
    }
}
