/*
 * Keeps, for each user title, the modification time of the last matching record fed in. update
 * admits only records whose name matches STATUS and whose title passes StringTools.isValidString,
 * then stores the date under that title in a map. A later match for the same title overwrites the
 * earlier date, so the map reflects the order of updates, not the latest time. reset clears the
 * map, copy builds a new instance over CollectionTools.copy of it, and accept hands the instance
 * to a visitor.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.Visitable$VisitorException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LastUserLogon implements Metrics<LastUserLogon$Visitor> {

    /**
     * Assigned in the static block below, before any instance exists; it is the name filter that
     * update applies to every record.
     */
    private static final String STATUS;
    private Map<String, Date> logons;
    private static final String text;

    static {
        STATUS = xorToString(toXorChars(""));
    }

    public LastUserLogon() {
        this(new HashMap<String, Date>());
    }

    /**
     * Stores the map as given; the public constructor passes a fresh HashMap.
     */
    private LastUserLogon(Map<String, Date> logons) {
        this.logons = logons;
    }

    @Override
    public void update(Report report, FileInfo2 fileInfo) {
        if (!fileInfo.matchesName(STATUS)) {
            return;
        }
        String title = fileInfo.getTitle();
        if (!StringTools.isValidString(title)) {
            return;
        }

        // HashMap allows null values, so a record without a modification date would still replace
        // the title's earlier entry.
        logons.put(title, fileInfo.getModified());
    }

    public void reset() {
        logons.clear();
    }

    /**
     * Returns the field itself, so a caller's changes to this map are seen by later updates and
     * cleared by reset.
     */
    public Map<String, Date> getLogons() {
        return logons;
    }

    /**
     * Replaces the map outright, and update, reset and copy act on the new map from then on.
     */
    public void setLogons(Map<String, Date> logons) {
        this.logons = logons;
    }

    @Override
    public LastUserLogon copy() {
        return new LastUserLogon(CollectionTools.copy(logons));
    }

    @Override
    public Object accept(LastUserLogon$Visitor visitor) throws Visitable$VisitorException {
        return visitor.handle(this);
    }

    @Override
    public String toString() {
        return text;
    }

    static {
        // Runs once at class initialization, so toString returns the same interned string for
        // every instance.
        text = xorToString(toXorChars(""));
    }

    /**
     * The extra XOR with 50 applies only to a one-character input; any other length is returned
     * unchanged.
     */
    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 50;
        }
        return chars;
    }

    // XORs each character with a position-dependent key.
    private static String xorToString(char[] chars) {
        char[] xorhar = chars;
        int i = 0;
        while (xorhar.length > i) {
            // Index 3 uses 72, and index 5 wraps back to 118 because 5 % 5 is 0.
            xorhar[i] ^= getChar(i);
            i++;
        }
        return new String(xorhar).intern();
    }

    private static int getChar(int i) {
        int integer = 0;
        switch (i % 5) {
            case 0:
                integer = 118;
                break;
            case 1:
                integer = 45;
                break;
            case 2:
                integer = 32;
                break;
            case 3:
                integer = 72;
                break;
            default:
                integer = 50;
                break;
        }
        return integer;
    }
}
