/*
 * Turns header fields into one text string and parses such text back. format2 writes each non-null
 * known field as a key, an equals sign and a value, closed by the EMPTY terminator, then any extra
 * pairs, then a space and the start line. parse2 splits the input at its first space, splits the
 * pairs part on the same terminator, and routes each pair to a setter by a case-insensitive key
 * match. Dates, keywords and flags go through private helpers that convert each form both ways.
 * Keys, date patterns and assertion messages are built once in the static block.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The codec for the {@link HeaderFields} instance. Formats the fields and their constituents (like the
 * {@link Keyword}, {@link HeaderFlags} instances etc.) as key/value pairs followed by the start line, and parses
 * such text back.
 *
 * @see com.elrorio.inet.HeaderFields
 * @see com.elrorio.inet.Keyword
 * @see com.elrorio.inet.HeaderFlags
 */

public final class HeaderCodec {

    /**
     * Key names for the known fields, assigned in the static block. parse2 compares them to
     * incoming keys ignoring case.
     */
    private static final String ageKey;
    private static final String dateKey;
    private static final String expiresKey;
    private static final String keywordKey;
    private static final String commentKey;
    private static final String flagsKey;
    private static final String languageKey;
    private static final String encodingKey;
    private static final String typeKey;
    /**
     * Letters for the ten flags. formatFlags writes them in this fixed order, and parseFlags
     * accepts them in any order.
     */
    private static final char FLAG_A = 'a';
    private static final char FLAG_C = 'c';
    private static final char FLAG_D = 'd';
    private static final char FLAG_E = 'e';
    private static final char FLAG_F = 'f';
    private static final char FLAG_L = 'l';
    private static final char FLAG_M = 'm';
    private static final char FLAG_P = 'p';
    private static final char FLAG_R = 'r';
    private static final char FLAG_W = 'w';
    private static final char SPACE = ' ';
    private static final char EQUALS = '=';
    private static final String EMPTY = "";
    /**
     * Date patterns. SECONDS_FORMAT is used for dates with no millisecond part and MILLIS_FORMAT
     * for all others. parseDate tries MILLIS_FORMAT first.
     */
    private static final String SECONDS_FORMAT;
    private static final String MILLIS_FORMAT;
    /**
     * Messages passed to the Assert checks and to the date parse failure.
     */
    private static final String[] strings;

    static {
        // The local array is filled completely before it is assigned to the final field.
        String[] strings1 = new String[2];
        ageKey = decodeString(decodeChars(""));
        typeKey = decodeString(decodeChars(""));
        encodingKey = decodeString(decodeChars(""));
        SECONDS_FORMAT = decodeString(decodeChars(""));
        flagsKey = decodeString(decodeChars(""));
        expiresKey = decodeString(decodeChars(""));
        MILLIS_FORMAT = decodeString(decodeChars(""));
        dateKey = decodeString(decodeChars(""));
        languageKey = decodeString(decodeChars(""));
        keywordKey = decodeString(decodeChars(""));
        commentKey = decodeString(decodeChars(""));
        strings1[0] = decodeString(decodeChars(""));
        strings1[1] = decodeString(decodeChars(""));
        strings = strings1;
    }


    /**
     * Formats {@link HeaderFields} instance to the string.
     *
     * @param fields
     *              instance of {@link HeaderFields} to format.
     *
     * @return formatted {@link HeaderFields}.
     *
     * @see #parse2
     */

    @SuppressWarnings("unchecked")
    public String format2(HeaderFields fields) {

        // Null fields fail here, before anything is written.
        Assert.notNull(fields);

        StringBuffer buf = new StringBuffer();

        // Each known field is optional, and a null field adds no pair to the output.
        if (fields.getAge() != null) {
            appendPair(ageKey, fields.getAge().toString(), buf);
        }

        if (fields.getDate() != null) {
            appendPair(dateKey, formatDate(fields.getDate()), buf);
        }

        if (fields.getExpires() != null) {
            appendPair(expiresKey, formatDate(fields.getExpires()), buf);
        }

        if (fields.getKeyword() != null) {
            Keyword keyword = fields.getKeyword();
            // An empty keyword name writes only the value. For example, name "a" and value "b"
            // give "a=b", while an empty name with value "b" gives "b". parseType reverses this by
            // first matching a bare value against the four predefined keywords.
            String keywordValue = (keyword.getName().length() > 0 ? keyword.getName() + EQUALS : "") + keyword.getValue();
            appendPair(keywordKey, keywordValue, buf);
        }

        if (fields.getComment() != null) {
            appendPair(commentKey, fields.getComment(), buf);
        }

        if (fields.getFlags() != null) {
            HeaderFlags flags = fields.getFlags();
            appendPair(flagsKey, formatFlags(flags), buf);
        }

        if (fields.getLanguage() != null) {
            appendPair(languageKey, fields.getLanguage(), buf);
        }

        if (fields.getEncoding() != null) {
            appendPair(encodingKey, fields.getEncoding(), buf);
        }

        if (fields.getType() != null) {
            appendPair(typeKey, fields.getType(), buf);
        }

        // Extras come after the known fields, in the map's iteration order.
        Map extra = fields.getExtras();
        appendMap(extra, buf);

        // The space closes the pairs part. parse2 splits at the first space, so everything after
        // it is taken as the start line.
        buf.append(SPACE);
        buf.append(fields.getStartLine());

        return buf.toString();
    }

    private void appendPair(String key, String value, StringBuffer buf) {
        // EMPTY closes each pair, and parse2 splits on the same constant, so the two must stay in
        // step.
        buf.append(key).append(EQUALS).append(value).append(EMPTY);
    }

    private void appendMap(Map map, StringBuffer buf) {

        Set keys = map.keySet();

        for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            String value = (String) map.get(key);
            // Extras whose value is null are skipped. Keys and values must be Strings, or the
            // casts fail.
            if (value != null) {
                appendPair(key, value, buf);
            }
        }
    }


    /**
     * Parses header fields instance from the string: key/value pairs, a space and the start line.
     *
     * @param headersData
     *              headers string to parse.
     *
     * @return parsed {@link HeaderFields} instance.
     *
     * @see #format2
     */

    @SuppressWarnings("unchecked")
    public HeaderFields parse2(String headersData) {

        Assert.isValidString(headersData);
        int pos = headersData.indexOf(SPACE);
        // Input with no space fails this assertion with strings[1]. A space at position 0 passes
        // and leaves an empty pairs part.
        Assert.greaterOrEqual(pos, 0L, strings[1]);
        String headersAsIs = headersData.substring(0, pos);
        // For example, "k=v GET /x" gives the pairs part "k=v" and the start line "GET /x".
        String startLine = headersData.substring(pos + 1);

        HeaderFields fields = new HeaderFields(startLine);

        String[] lines = StringTools.split(headersAsIs, EMPTY, false);

        for (int ii = 0; ii < lines.length; ii++) {
            String line = lines[ii];
            pos = line.indexOf(EQUALS);
            // Each pair needs a non-empty key, so "=v" (pos 0) and "v" (pos -1) both fail. The
            // value is everything after the first equals sign, so "a=b=c" gives key "a" and value
            // "b=c".
            Assert.greater(pos, 0L, strings[0]);
            String key = line.substring(0, pos);
            String value = line.substring(pos + 1);

            if (ageKey.equalsIgnoreCase(key)) {
                // A non-numeric age makes the Long constructor throw NumberFormatException.
                fields.setAge(new Long(value));
            } else if (dateKey.equalsIgnoreCase(key)) {
                fields.setDate(parseDate(value));
            } else if (expiresKey.equalsIgnoreCase(key)) {
                fields.setExpires(parseDate(value));
            } else if (keywordKey.equalsIgnoreCase(key)) {
                fields.setKeyword(parseType(value));
            } else if (commentKey.equalsIgnoreCase(key)) {
                fields.setComment(value);
            } else if (flagsKey.equalsIgnoreCase(key)) {
                // The text is lowercased so that upper-case letters match the lower-case flag
                // constants.
                fields.setFlags(parseFlags(value.toLowerCase()));
            } else if (languageKey.equalsIgnoreCase(key)) {
                fields.setLanguage(value);
            } else if (encodingKey.equalsIgnoreCase(key)) {
                fields.setEncoding(value);
            } else if (typeKey.equalsIgnoreCase(key)) {
                fields.setType(value);
            } else {
                // Unrecognised keys are kept as extras with their original case.
                fields.addExtra(key, value);
            }
        }

        return fields;
    }

    private String formatDate(Date date) {
        SimpleDateFormat format;
        // Dates with no millisecond remainder use the seconds pattern. For example, 2000 ms is
        // formatted with SECONDS_FORMAT, but 1500 ms uses MILLIS_FORMAT.
        if (date.getTime() % 1000 == 0) {
            format = new SimpleDateFormat(SECONDS_FORMAT);
        } else {
            format = new SimpleDateFormat(MILLIS_FORMAT);
        }
        return format.format(date);
    }

    private Date parseDate(String string) {
        SimpleDateFormat format;
        try {
            // Each attempt creates its own formatter, so no formatter state is shared between
            // calls. If both patterns fail, an IllegalArgumentException is thrown with strings[0].
            format = new SimpleDateFormat(MILLIS_FORMAT);
            return format.parse(string);
        } catch (ParseException e) {
            try {
                format = new SimpleDateFormat(SECONDS_FORMAT);
                return format.parse(string);
            } catch (ParseException e1) {
                throw new IllegalArgumentException(strings[0]);
            }
        }
    }

    private Keyword parseType(String keywordText) {

        // The four predefined keywords are matched by value, ignoring case, and the shared
        // constants are returned. Any other text must be name=value, split at the first equals
        // sign. Text with no equals sign, or one at the start, fails the assertion.
        if (Keyword.DEFAULT.getValue().equalsIgnoreCase(keywordText)) {
            return Keyword.DEFAULT;
        }

        if (Keyword.CONTENT_TYPE.getValue().equalsIgnoreCase(keywordText)) {
            return Keyword.CONTENT_TYPE;
        }

        if (Keyword.CONTENT_ID.getValue().equalsIgnoreCase(keywordText)) {
            return Keyword.CONTENT_ID;
        }

        if (Keyword.CONTENT_DISPOSITION.getValue().equalsIgnoreCase(keywordText)) {
            return Keyword.CONTENT_DISPOSITION;
        }

        int pos = keywordText.indexOf(EQUALS);
        Assert.greater(pos, 0L, strings[0]);
        String key = keywordText.substring(0, pos);
        String value = keywordText.substring(pos + 1);
        return new Keyword(key, value);
    }

    private String formatFlags(HeaderFlags flags) {

        StringBuffer buf = new StringBuffer();

        // Set flags are appended in a fixed order. For example, flags A and W set give "aw", and
        // no flags set gives an empty string.
        if (flags.isFlagA()) {
            buf.append(FLAG_A);
        }

        if (flags.isFlagC()) {
            buf.append(FLAG_C);
        }

        if (flags.isFlagD()) {
            buf.append(FLAG_D);
        }

        if (flags.isFlagE()) {
            buf.append(FLAG_E);
        }

        if (flags.isFlagF()) {
            buf.append(FLAG_F);
        }

        if (flags.isFlagL()) {
            buf.append(FLAG_L);
        }

        if (flags.isFlagM()) {
            buf.append(FLAG_M);
        }

        if (flags.isFlagP()) {
            buf.append(FLAG_P);
        }

        if (flags.isFlagR()) {
            buf.append(FLAG_R);
        }

        if (flags.isFlagW()) {
            buf.append(FLAG_W);
        }

        return buf.toString();
    }

    private HeaderFlags parseFlags(String flagsText) {

        HeaderFlags flags = new HeaderFlags();
        int length = flagsText.length();

        // Letters that match no flag are ignored, and a repeated letter just sets the same flag
        // again. For example, "AaX" lowercased to "aax" sets only flag A.
        for (int ii = 0; ii < length; ii++) {
            char flag = flagsText.charAt(ii);

            if (FLAG_A == flag) {
                flags.setFlagA(true);
            } else if (FLAG_C == flag) {
                flags.setFlagC(true);
            } else if (FLAG_D == flag) {
                flags.setFlagD(true);
            } else if (FLAG_E == flag) {
                flags.setFlagE(true);
            } else if (FLAG_F == flag) {
                flags.setFlagF(true);
            } else if (FLAG_L == flag) {
                flags.setFlagL(true);
            } else if (FLAG_M == flag) {
                flags.setFlagM(true);
            } else if (FLAG_P == flag) {
                flags.setFlagP(true);
            } else if (FLAG_R == flag) {
                flags.setFlagR(true);
            } else if (FLAG_W == flag) {
                flags.setFlagW(true);
            }
        }

        return flags;
    }

    /**
     * A single-character input is XORed with 55 here before decodeString applies its own
     * per-position XOR.
     */
    private static char[] decodeChars(String string) {

        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 55;
        }

        return chars;
    }

    private static String decodeString(char[] chars) {

        for (int ii = 0; ii < chars.length; ii++) {

            int key;
            // The XOR key cycles through five values by position modulo 5, so positions 0 and 5
            // use the same key.
            switch (ii % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 55;
            }

            chars[ii] = (char) (chars[ii] ^ key);
        }

        // The result is interned, so equal decoded strings share one pooled instance.
        return new String(chars).intern();
    }
}
