/*
 * Holds an array of reports, set through a non-null check, and returns an empty array instead of
 * null when none was given. toString returns a string built once in the static initializer.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;

public class ReportServiceDescriptor implements ServiceDescriptor {

    private Report[] reports;

    private static final String text;


    public ReportServiceDescriptor(Report[] reports) {
        setReports(reports);
    }

    public ReportServiceDescriptor() {
    }

    public Report[] getReports() {
        // A new empty array is made on each call while the field is null, whereas a stored array
        // is returned as is, not copied.
        return reports != null ? reports : new Report[0];
    }

    public void setReports(Report[] reports) {
        // Null is rejected, so after setReports the getter returns the caller's own array.
        Assert.notNull(reports);

        this.reports = reports;
    }

    @Override
    public String toString() {
        return text;
    }

    static {
        // Runs once at class load, before toString can be called.
        text = xorDecode(toXorChars(""));
    }

private static char[] toXorChars(String key) {
    char[] xorChars = key.toCharArray();
    // The extra XOR applies only to one-char keys.
    if (xorChars.length == 1) {
        xorChars[0] ^= '5';
    }

    return xorChars;
}

private static String xorDecode(char[] xorChars) {
    char[] result = xorChars;

    // The mask cycles every five chars by index; for example, index 6 uses the case-1 mask.
    for(int i = 0; i < result.length; ++i) {
        char[] target = result;
        int index = i;
        char current = result[i];
        short mask;
        switch(i % 5) {
            case 0:
                mask = 124;
                break;
            case 1:
                mask = 116;
                break;
            case 2:
                mask = 1;
                break;
            case 3:
                mask = 23;
                break;
            default:
                mask = 53;
        }
        target[index] = (char)(current ^ mask);
    }

    return (new String(result)).intern();
}

}
