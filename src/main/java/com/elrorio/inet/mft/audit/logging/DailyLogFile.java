/*
 * Decides when a date-named log file is due for daily rotation. The date in the file name is
 * parsed with the class's pattern, and the file is due once the current time is past that date
 * plus one calendar day. Directory handling and current-file naming come from RotatingLogFile.
 */
package com.elrorio.inet.mft.audit.logging;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class DailyLogFile extends RotatingLogFile {

    public DailyLogFile(String directoryName) {
        super(directoryName);
    }

    public boolean isRotationDue(File file) {
        try {
            Calendar calendar = GregorianCalendar.getInstance();
            // SimpleDateFormat.parse(String) reads from the start of the name and may stop before
            // its end, so text after the date does not block parsing. A name that does not parse
            // throws and ends in the catch below.
            calendar.setTime(new SimpleDateFormat(pattern).parse(file.getName()));
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            // Example: a file dated midnight on the 3rd becomes due only strictly after midnight
            // on the 4th.
            return GregorianCalendar.getInstance().after(calendar);
        } catch (Exception e) {
            // Any failure reports the file as not due, so names that don't parse are left alone.
            return false;
        }
    }

    private static final String pattern = decode(toCharArrayXor(""));
    private static char[] toCharArrayXor(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x37;
        }
        return chars;
    }

    // XOR-decodes a string constant
    private static String decode(char[] chars) {
        char[] chars1 = chars;
        for (int i = 0, length = chars1.length; i < length; i++) {
            chars1[i] ^= ((i % 5) == 0) ? 0x3d : (((i % 5) == 1) ? 0x15 : (((i % 5) == 2) ? 0x2b : (((i % 5) == 3) ? 0x01 : 0x37)));
        }
        return new String(chars1).intern();
    }
}
