/*
 * Reads and writes FileInfo2 records as single text lines of space-separated fields, placed after
 * a header. formatEntry and parseEntry map the same field positions in opposite directions;
 * writeEntry and readEntry add byte encoding and stream handling around them. Every string
 * constant (TITLE, VERSION, DATE_PATTERN and the labels array) is built at class load by
 * decodeChars and decodeString. labels[0] serves as the charset name and labels[1] as the line
 * terminator.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class EntryFormatter implements EntryFormat {


    /**
     * Final but assigned in the static block below, which runs before any instance exists, so
     * dateFormat can already use DATE_PATTERN.
     */
    public static final String TITLE;

    public static final String VERSION;

    public static final String DATE_PATTERN;

    public static final String SPACE = " ";

    public static final char SPACE_CHAR = ' ';

    public static final String EMPTY = "";

    /**
     * SimpleDateFormat keeps mutable state. Only formatEntry uses this instance, so one
     * EntryFormatter must not format from several threads at once; parseEntry builds its own
     * formatter instead.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);

    static {
        // Each constant is produced by running an encoded string through decodeChars and then
        // decodeString.
        VERSION = decodeString(decodeChars(""));

        DATE_PATTERN = decodeString(decodeChars(""));

        TITLE = decodeString(decodeChars(""));
    }

    /**
     * Builds three lines: the labels[2] prefix with TITLE, the labels[4] prefix with the current
     * time in Date.toString form, and the labels[3] prefix with VERSION. Each line ends with
     * labels[1], and one more labels[1] follows. readHeader consumes exactly four
     * LINE_BREAK_BYTES-terminated sequences, so the two methods match only while labels[1] is that
     * CR LF pair.
     */
    public void writeHeader(OutputStream out) throws IOException {
        StringBuffer header = new StringBuffer();
        header.append(labels[2]).append(TITLE);
        header.append(labels[1]);
        header.append(labels[4]).append(new Date());
        header.append(labels[1]);
        header.append(labels[3]).append(VERSION);

        header.append(labels[1]);
        header.append(labels[1]);

        // getBytes(String) treats labels[0] as a charset name. An unknown name throws
        // UnsupportedEncodingException, which is an IOException.
        out.write(header.toString().getBytes(labels[0]));
    }

    /**
     * Collects four separator-terminated sequences into one buffer and returns them as a single
     * string. This leaves the stream at the first entry line, so it must be called before
     * readEntry.
     */
    public String readHeader(InputStream in) throws IOException {
        Buffer header = new Buffer(100);

        IOTools.readSequence(in, header, LINE_BREAK_BYTES, true);
        IOTools.readSequence(in, header, LINE_BREAK_BYTES, true);
        IOTools.readSequence(in, header, LINE_BREAK_BYTES, true);
        IOTools.readSequence(in, header, LINE_BREAK_BYTES, true);

        return new String(header.toByteArray(), labels[0]);
    }

    /**
     * Writes exactly the text that formatEntry builds, encoded with labels[0]. Call it after
     * writeHeader so readHeader can skip the header later.
     */
    public void writeEntry(FileInfo2 info, OutputStream out) throws IOException {
        out.write(formatEntry(info).getBytes(labels[0]));
    }

    /**
     * Field order is modified date, group, count, owner, attributes, title, description, label,
     * name, path, size and timeout, joined by single spaces and ended with labels[1]. An absent
     * number, or a null or empty string, becomes an empty field, so two adjacent spaces mark a
     * missing value. For example, a missing size with timeout 30 ends the line as "path  30".
     */
    public String formatEntry(FileInfo2 info) {
        StringBuffer sb = new StringBuffer();
        // getModified must not be null, because SimpleDateFormat.format throws
        // NullPointerException for a null date.
        sb.append(dateFormat.format(info.getModified()));
        sb.append(SPACE_CHAR);
        sb.append(escapeField(info.getGroup()));
        sb.append(SPACE_CHAR);
        sb.append(info.hasCount() ? Integer.toString(info.getCount()) : EMPTY);
        sb.append(SPACE_CHAR);
        sb.append(escapeField(info.getOwner()));
        sb.append(SPACE_CHAR);
        sb.append(info.hasAttributes() ? Integer.toString(info.getAttributes()) : EMPTY);
        sb.append(SPACE_CHAR);
        sb.append(escapeField(info.getTitle()));
        sb.append(SPACE_CHAR);
        sb.append(escapeField(info.getDescription()));
        sb.append(SPACE_CHAR);
        sb.append(escapeField(info.getLabel()));
        sb.append(SPACE_CHAR);
        sb.append(escapeField(info.getName()));
        sb.append(SPACE_CHAR);
        sb.append(escapeField(info.getPath()));
        sb.append(SPACE_CHAR);
        sb.append(info.hasSize() ? Long.toString(info.getSize()) : EMPTY);
        sb.append(SPACE_CHAR);
        sb.append(info.hasTimeout() ? Long.toString(info.getTimeout()) : EMPTY);

        sb.append(labels[1]);
        return sb.toString();
    }

    /**
     * Returns null only when readSequence reports -1, which serves as the end-of-entries signal.
     * Otherwise it decodes the bytes read with labels[0] and parses them. Each call uses a fresh
     * Buffer, so no bytes carry over between entries.
     */
    public FileInfo2 readEntry(InputStream in) throws IOException, MftIoException {
        Buffer entry = new Buffer(100);

        if ((IOTools.readSequence(in, entry, LINE_BREAK_BYTES, false) == -1)) {
            return null;
        } else {
            return parseEntry(new String(entry.toByteArray(), labels[0]));
        }
    }

    /**
     * Tokenizes on spaces with StringTools.splitQuoted, using '"' as both quote characters, then
     * reads positions 0 to 12. Tokens 0 and 1 rejoined with a space give the date, which a fresh
     * SimpleDateFormat parses, so the formatted date must contain exactly one space. Any failure
     * is wrapped in MftIoException, whether a short line gives ArrayIndexOutOfBoundsException or a
     * bad number gives NumberFormatException. Empty fields skip their setter and keep the
     * FileInfo2 default.
     */
    public FileInfo2 parseEntry(String entry) throws MftIoException {
        String[] fields = StringTools.splitQuoted(entry, SPACE, '"', '"', false);

        FileInfo2 info = new FileInfo2();
        try {
            info.setModified(new SimpleDateFormat(DATE_PATTERN).parse(fields[0] + SPACE + fields[1]));
            if (!isEmptyField(fields[2])) {
                info.setGroup(fields[2]);
            }
            if (!isEmptyField(fields[3])) {
                info.setCount(Integer.parseInt(fields[3]));
            }
            if (!isEmptyField(fields[4])) {
                info.setOwner(fields[4]);
            }
            if (!isEmptyField(fields[5])) {
                info.setAttributes(Integer.parseInt(fields[5]));
            }
            if (!isEmptyField(fields[6])) {
                info.setTitle(fields[6]);
            }
            if (!isEmptyField(fields[7])) {
                info.setDescription(fields[7]);
            }
            if (!isEmptyField(fields[8])) {
                info.setLabel(fields[8]);
            }
            if (!isEmptyField(fields[9])) {
                info.setName(fields[9]);
            }
            if (!isEmptyField(fields[10])) {
                info.setPath(fields[10]);
            }
            if (!isEmptyField(fields[11])) {
                info.setSize(Long.parseLong(fields[11]));
            }
            if (!isEmptyField(fields[12])) {
                info.setTimeout(Long.parseLong(fields[12]));
            }
        } catch (Exception e) {
            throw new MftIoException(e);
        }
        return info;
    }


    /**
     * Null or empty input becomes an empty field. Otherwise labels[1], CR and LF are each replaced
     * by a space so a value cannot break the entry line. replaceAll treats labels[1] as a regular
     * expression.
     */
    private String escapeField(String field) {
        if (field == null || field.length() == 0) {
            return EMPTY;
        }
        String result = field.replaceAll("", "").
                replaceAll(labels[1], SPACE).replaceAll("\r", SPACE).replaceAll("\n", SPACE);

        return result.indexOf(SPACE_CHAR) == -1 ? result : ("" + result + "");
    }

    /**
     * Only the zero-length string counts as empty, so a field holding a space is kept as a value.
     */
    private boolean isEmptyField(String field) {
        return field.equals(EMPTY);
    }

    /**
     * Five strings built at class load. Index 0 is the charset name, index 1 the line terminator,
     * and indexes 2, 3 and 4 the header prefixes for title, version and write time.
     */
    private static final String labels[];

    static {
        labels = new String[5];
        labels[0] = decodeString(decodeChars(""));

        labels[1] = decodeString(decodeChars(""));

        labels[2] = decodeString(decodeChars(""));

        labels[3] = decodeString(decodeChars(""));

        labels[4] = decodeString(decodeChars(""));

    }

    /**
     * Changes only a one-character input, XORing it with 36. decodeString then XORs index 0 with
     * 45, so the net key is 36 ^ 45 = 9.
     */
    private static char[] decodeChars(String encodedChars) {
        char[] chars = encodedChars.toCharArray();
        if (chars.length  == 1) {
            chars[0] = (char) (chars[0] ^ 36);
        }
        return chars;
    }

    // XOR-decodes a masked string constant
    private static String decodeString(char[] array) {
        // The key at index i is 45, 110, 72, 65 or 36 for i mod 5 from 0 to 4. For example, index
        // 6 (6 mod 5 = 1) uses 110. The array is overwritten in place, and the interned String is
        // returned.
        char c;
        int i = 0;
        int f = array.length;
        while(true) {
            if((f > i) && (i >= 0)) {
                c = array[i];
                switch (i % 5) {
                    case 0:
                        c = (char) (c ^ 45);
                        break;
                    case 1:
                        c = (char) (c ^ 110);
                        break;
                    case 2:
                        c = (char) (c ^ 72);
                        break;
                    case 3:
                        c = (char) (c ^ 65);
                        break;
                    default:
                        c = (char) (c ^ 36);
                }
                array[i] = c;
                i++;
            } else {
                break;
            }
        }
        String s = new String(array);
        return s.intern();
    }
}
