/*
 * Formats a FileInfo as one text line of fixed-width columns. The line holds the type and a
 * permission pattern, the inode padded to three columns, and the user and group padded to six.
 * Then come the length right-aligned in seven columns, a date whose pattern depends on the file's
 * age, and the name. All patterns and default names are built at class load through the XOR
 * helpers. Parsing always throws UnsupportedOperationException.
 */
package com.elrorio.util;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats specified files information in UNIX-like format.
 *
 * <p>
 * Sample string describing file information:
 * <pre><code>
 * drwxr-x---   3 user   group      512 Sep 16 13:24 file.txt
 * </code></pre>
 * </p>
 *
 * @see com.elrorio.util.FileInfo
 */
public final class UnixFormat implements FileInfoFormat {
    private static final String WRITE_PATTERN =
            xorToString(toXorChars(""));
    private static final String READ_WRITE_PATTERN =
            xorToString(toXorChars(""));
    private static final String NEAR_DATE_FORMAT_PATTERN =
            xorToString(toXorChars(""));
    private static final String FAR_DATE_FORMAT_PATTERN =
            xorToString(toXorChars(""));
    private static final String DEFAULT_GROUP =
            xorToString(toXorChars(""));
    private static final String DEFAULT_USER =
            xorToString(toXorChars(""));
    private static final String DENIED_PATTERN =
            xorToString(toXorChars(""));
    private static final String READ_PATTERN =
            xorToString(toXorChars(""));
    /**
     * US symbols keep month names the same whatever the default locale is.
     */
    private static final DateFormatSymbols FORMAT_SYMBOLS =
            new DateFormatSymbols(Locale.US);
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 fits an int, and multiplying by 183L gives 15,811,200,000
     * as a long, which is past the int range.
     */
    private static final long SIX_MONTHS = 1000 * 60 * 60 * 24 * 183L;

    public String format(FileInfo file) {
        Assert.notNull(file);

        StringBuffer buf = new StringBuffer();

        buf.append(file.getType());
        // Both permissions are checked first, so each of the four combinations picks exactly one
        // pattern.
        if (file.isReadable() && file.isWritable()) {
            buf.append(READ_WRITE_PATTERN);
        } else if (file.isReadable()) {
            buf.append(READ_PATTERN);
        } else if (file.isWritable()) {
            buf.append(WRITE_PATTERN);
        } else {
            buf.append(DENIED_PATTERN);
        }
        buf.append(' ');

        String inode = Integer.toString(file.getInode());
        // For inode 42 the gap is 1, giving " 42"; with more than three digits the gap is
        // negative, the loop adds nothing, and the column widens.
        int gap = 3 - inode.length();
        for (int i = 0; i < gap; i++) {
            buf.append(' ');
        }
        buf.append(inode);
        buf.append(' ');

        // A null or empty user falls back to DEFAULT_USER; group does the same below.
        String user = file.getUser() == null || file.getUser().length() <= 0 ? DEFAULT_USER : file.getUser();
        buf.append(user);
        int offset = user.length();
        // Pads to six columns, so "root" gets two spaces and longer names get none.
        for (int i = offset; i < 6; i++) {
            buf.append(' ');
        }
        buf.append(' ');

        String group = file.getGroup() == null || file.getGroup().length() <= 0 ? DEFAULT_GROUP : file.getGroup();
        buf.append(group);
        offset = group.length();
        for (int i = offset; i < 6; i++) {
            buf.append(' ');
        }

        String length = Long.toString(file.getLength());
        // Right-aligns in seven columns: length 512 gets four leading spaces, which also separate
        // it from the group.
        gap = 7 - length.length();
        for (int i = 0; i < gap; i++) {
            buf.append(' ');
        }
        buf.append(length);
        buf.append(' ');

        // Files modified under 183 days ago, including future times whose difference is negative,
        // use the near pattern; older files use the far one.
        SimpleDateFormat df = System.currentTimeMillis() - file.getModificationTime() < SIX_MONTHS ?
                new SimpleDateFormat(NEAR_DATE_FORMAT_PATTERN, FORMAT_SYMBOLS) :
                new SimpleDateFormat(FAR_DATE_FORMAT_PATTERN, FORMAT_SYMBOLS);
        buf.append(df.format(new Date(file.getModificationTime())));
        buf.append(' ');

        buf.append(file.getName());

        return buf.toString();
    }

    public FileInfo parse(String file) {
        throw new UnsupportedOperationException();
    }

    /**
     * Only a one-character input is altered, XORed with 41.
     */
    private static char[] toXorChars(final String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (41 ^ 0);
        }
        return chars;
    }

    /**
     * XORs each character with one of five keys cycled by index mod 5, then interns the result.
     */
    private static String xorToString(final char[] chars) {
        int j;
        for (int i = 0; (j = chars.length) > i; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 105;
                    continue;
                case 1:
                    chars[i] ^= 119;
                    continue;
                case 2:
                    chars[i] ^= 9;
                    continue;
                case 3:
                    chars[i] ^= 58;
                    continue;
                default:
                    chars[i] ^= 41;
            }
        }
        return new String(chars).intern();
    }
}
