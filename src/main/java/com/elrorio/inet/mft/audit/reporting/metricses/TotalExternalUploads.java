/*
 * Keeps a running count of files whose name matches STATUS, raising it by one for each such file
 * given to update. The count lives in one long that reset zeroes, setValue overwrites and copy
 * hands to a fresh object. accept passes this object to Visitor.handle and returns whatever the
 * visitor produces. toString returns label, and label and STATUS are each derived once, when the
 * class initializes, by toChars followed by decode.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;



import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.util.Visitable$VisitorException;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.util.Visitable;

public class TotalExternalUploads implements Metrics<TotalExternalUploads.Visitor> {
    private static final String label = decode(toChars(""));
    private long value;

    private static final String STATUS = decode(toChars(""));

    public TotalExternalUploads() {
    }

    private TotalExternalUploads(long value) {
        this.value = value;
    }

    public void update(Report report, FileInfo2 file) {
        // Only files passing matchesName(STATUS) are counted, and the report argument is not
        // consulted here.
        if (!file.matchesName(STATUS)) return;
        value++;
    }

    public void reset() {
        value = 0;
    }

    public TotalExternalUploads copy() {
        // The copy holds the count at the moment of the call; the long is copied by value, so the
        // two objects evolve independently.
        return new TotalExternalUploads(value);
    }

    public Object accept(Visitor visitor) throws Visitable$VisitorException {
        // The visitor's result is returned unchanged, and any Visitable$VisitorException it throws
        // propagates to the caller.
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
            // A single character is XORed with 0x59 before decode runs, and 0x59 equals the
            // default key used at index 4 modulo 5.
            chars[0] ^= 0x59;
        }
        return chars;
    }

    // Unmasks an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each character's key depends only on its index modulo five, e.g. index 5 reuses the
            // case-0 key.
            switch (i % 5) {
                case 0: key = 49; break;
                case 1: key = 73; break;
                case 2: key = 43; break;
                case 3: key = 66; break;
                default: key = 89; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes the resulting constant the canonical pooled String for its contents.
        return new String(chars).intern();
    }

    /**
     * Visitor of {@link TotalExternalUploads}.
     */
    public interface Visitor extends Visitable$VisitorBase {
        Object handle(TotalExternalUploads metrics) throws Visitable$VisitorException;
    }
}
