/*
 * One text entry: an optional name block plus a line made of PREFIX, a code, a delimiter, a value
 * and an optional comment after a space. parse reads lines from a stream, collects those that do
 * not start with PREFIX as the name, and builds the entry from the first PREFIX line. writeTo
 * writes the name and the line back, each followed by LINE_END. Entries compare by the numeric
 * value of their code and hash by the code, and matchesCode treats FIRST_CODE and SECOND_CODE as
 * interchangeable.
 */
package com.elrorio.inet;

import com.elrorio.inet.io.ByteReader;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TextEntry implements Comparable {

    private static final String EMPTY = "";

    private static final String PREFIX;

    private static final String SPACE = " ";

    private static final String LINE_END;

    private static final String FIRST_CODE;

    private static final String SECOND_CODE;

    private final String name;

    private final String code;

    private final String value;

    private final String comment;

    /**
     * Set by the parsing constructor to the original line, or built on the first toString call.
     * Every other field is final, so the cache never goes stale.
     */
    private String cachedLine = null;

    private static final String[] strings = new String[]{
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    static {
        FIRST_CODE = decode(toChars(""));
        SECOND_CODE = decode(toChars(""));
        LINE_END = decode(toChars(""));
        PREFIX = decode(toChars(""));
    }

    public static TextEntry parse(InputStream source) throws IOException {
        Assert.notNull(source);
        StringBuffer additionalInfoBuffer = new StringBuffer();
        String line;
        // Lines before the first PREFIX line become the name, each followed by LINE_END in the
        // buffer.
        while ((null != (line = ByteReader.readLine(source))) &&
                !line.startsWith(PREFIX)) {
            additionalInfoBuffer.append(line).append(LINE_END);
        }
        // Reaching end of stream before any PREFIX line is an error, and the lines collected so
        // far are dropped.
        if (null == line) {
            throw new IOException(TextEntry.strings[3]);
        } else {
            return new TextEntry(additionalInfoBuffer.toString(), line);
        }
    }

    public TextEntry(String name,
                     String code,
                     String value,
                     String comment) {
        Assert.notNull(name);
        Assert.notNull(code);
        Assert.notNull(value);
        Assert.notNull(comment);
        this.name = name;
        this.code = code;
        this.value = value;
        this.comment = comment;
    }

    public TextEntry(String name, String value, String comment) {
        // Defaults the code to FIRST_CODE.
        this(name, TextEntry.FIRST_CODE, value, comment);
    }

    public TextEntry(String name, String line) {
        Assert.notNull(name);
        Assert.notNull(line);
        // The line must already start with PREFIX; parse only passes lines that do.
        Assert.isTrue(line.startsWith(PREFIX),
                TextEntry.strings[1]);
        this.name = name;
        // The code is taken from between the first two occurrences of the EMPTY delimiter, and
        // both positions must be greater than zero.
        int startPos = line.indexOf(EMPTY);
        Assert.greater(startPos, 0L, TextEntry.strings[0]);
        int endPos = line.indexOf(EMPTY, startPos + 1);
        Assert.greater(endPos, 0L, TextEntry.strings[2]);
        // The comment starts after the first SPACE that follows the code. Without one, the value
        // runs to the end of the line and the comment is EMPTY.
        int commentStartPos = line.indexOf(SPACE, endPos + 1);
        this.code = line.substring(startPos + 1, endPos);
        this.value = line.substring(endPos + 1,
                commentStartPos > -1 ?
                        commentStartPos : line.length());
        this.comment = commentStartPos > -1 ?
                line.substring(commentStartPos + 1) : EMPTY;
        // Keeps the exact input text, so toString returns it unchanged rather than rebuilding it.
        this.cachedLine = line;
    }

    public String getName() {
        return this.name;
    }

    public String getCode() {
        return this.code;
    }

    public String getValue() {
        return this.value;
    }

    public String getComment() {
        return this.comment;
    }

    public String toString() {
        if (null == this.cachedLine) {
            StringBuffer buf = new StringBuffer();
            buf.append(PREFIX);
            buf.append(this.code);
            buf.append(EMPTY);
            buf.append(this.value);
            // The space is written only for a non-empty comment, matching how the parsing
            // constructor splits the value from the comment at a space.
            if (this.comment.length() > 0) {
                buf.append(SPACE);
                buf.append(this.comment);
            }
            this.cachedLine = buf.toString();
        }
        return this.cachedLine;
    }

    public boolean matchesCode(TextEntry entry) {
        // Equal codes match, and so does either pairing of FIRST_CODE with SECOND_CODE; any other
        // pair of differing codes does not. A null entry throws NullPointerException.
        if (this.code.equals(entry.code)) {
            return true;
        }
        if (this.code.equals(FIRST_CODE) &&
                entry.code.equals(SECOND_CODE)) {
            return true;
        }
        return this.code.equals(SECOND_CODE) &&
                entry.code.equals(FIRST_CODE);
    }

    public int hashCode() {
        // Only the code is hashed, so entries that differ only in name, value or comment share a
        // hash.
        return this.code.hashCode();
    }

    public int compareTo(Object o) {
        TextEntry entry = (TextEntry) o;
        // Both codes are parsed as doubles on every call, so a non-numeric code throws
        // NumberFormatException and codes such as 1 and 1.0 compare equal. A non-TextEntry
        // argument throws ClassCastException.
        Double thisCode = Double.valueOf(this.code);
        Double theirCode = Double.valueOf(entry.code);
        return thisCode.compareTo(theirCode);
    }

    public void writeTo(OutputStream stream) throws IOException {
        Assert.notNull(stream);
        // An empty name writes no name line. A name from parse already holds LINE_END after each
        // of its lines and gets one more here; both writes encode with String.getBytes using the
        // charset names in strings[4] and strings[5].
        if (this.name.length() > 0) {
            stream.write((this.name + LINE_END).getBytes(TextEntry.strings[4]));
        }
        stream.write((this.toString() + LINE_END).getBytes(TextEntry.strings[5]));
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '+';
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int i = 0;
        for (int len = chars.length; i < len; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 'i';
                case 1 -> '\021';
                case 2 -> '_';
                case 3 -> 'C';
                default -> '+';
            };
        }

        return new String(chars).intern();
    }
}
