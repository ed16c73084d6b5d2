/*
 * Keeps a running long total of FileInfo2.getSize over the records whose name matches STATUS and
 * that report a size. update adds to the total, getValue reads it, setValue overwrites it, and
 * reset sets it to zero. copy returns a new instance carrying the current total, and accept passes
 * this instance to the visitor's handle method.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;



import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.util.Visitable$VisitorException;
import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable;

public class TotalExternalBytesUploads implements Metrics<TotalExternalBytesUploads.Visitor> {

    private static final String label = decodeString(toXorChars(""));
    private static final String STATUS = decodeString(toXorChars(""));

    /**
     * Starts at zero on the public constructor and changes only through update, reset and
     * setValue.
     */
    private long value;

    public TotalExternalBytesUploads() {
    }

    /**
     * Used by copy; because the total is a primitive long, the original and the copy then diverge
     * independently.
     */
    private TotalExternalBytesUploads(long value) {
        this.value = value;
    }

    /**
     * A matching record without a size adds nothing; e.g. a total of 1000 and a matching record of
     * size 24 give 1024.
     */
    public void update(Report report, FileInfo2 info) {
        if (info.matchesName(STATUS)) {
            if (info.hasSize()) {
                value += info.getSize();
            }
        }
    }

    public void reset() {
        value = 0;
    }

    public TotalExternalBytesUploads copy() {
        return new TotalExternalBytesUploads(value);
    }

    public Object accept(Visitor visitor) throws Visitable$VisitorException {
        return visitor.handle(this);
    }

    public long getValue() {
        return value;
    }

    /**
     * Overwrites the total; later updates add to the new value.
     */
    public void setValue(long value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * A single-char input is XORed with 65 before decodeString runs.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 65);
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
     * Index modulo 5 picks the key; index 9 gives 9 % 5 = 4 and key 65.
     */
    private static char getDecodeChar(int index) {
        int i = index % 5;
        int key;
        if (i == 0) {
            key = 94;
        } else if (i == 1) {
            key = 85;
        } else if (i == 2) {
            key = 86;
        } else if (i == 3) {
            key = 59;
        } else {
            key = 65;
        }
        return (char) key;
    }

    /**
     * Visitor of {@link TotalExternalBytesUploads}.
     */
    public interface Visitor extends Visitable$VisitorBase {
        Object handle(TotalExternalBytesUploads metrics) throws Visitable$VisitorException;
    }
}
