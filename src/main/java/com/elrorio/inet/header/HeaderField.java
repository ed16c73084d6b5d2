/*
 * Models one name=value parameter of a header, parsed from text by splitting at the first '=' or
 * built from a name and a value that HeaderEncoder encodes. A parameter without '=' keeps a null
 * value, and toString then prints just the name. getValue decodes stored values that contain
 * literals[2], and getQuotedValue also removes double quotes.
 */
package com.elrorio.inet.header;

import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class HeaderField implements HeaderConstants, Serializable {

    protected String name;

    protected String value;

    /**
     * Empty, non-null defaults so toString works before any parsing.
     */
    public HeaderField() {
        name = "";
        value = "";
    }

    /**
     * String.getBytes() uses the platform default charset, while parseBuffer decodes with
     * literals[5].
     */
    public HeaderField(String header) throws HeaderException {
        this();
        parseBytes(header.getBytes());
    }

    public HeaderField(byte[] b) throws HeaderException {
        this();
        parseBytes(b);
    }

    /**
     * Uses the default encoding literals[0].
     */
    public HeaderField(String name, String value) throws HeaderException {
        this(name, value, literals[0]);
    }

    /**
     * The value argument must not be null, because value.startsWith is called on it. An unknown
     * charset becomes a HeaderException with literals[1] followed by the encoding name.
     */
    public HeaderField(String name, String value, String encoding)
            throws HeaderException {
        this.name = name;
        this.value = value;

        try {

            this.value = encodeValue(value, encoding);

            if ((!value.startsWith("")) && hasDelimiter()) {
                this.value = "" + this.value + "";
            }
        }

        catch (UnsupportedEncodingException ex) {
            throw new HeaderException(literals[1] + encoding);
        }
    }

    private String encodeValue(String value, String encoding)
            throws UnsupportedEncodingException {
        return HeaderEncoder.encode(value, encoding, 0);
    }

    protected void parseBytes(byte[] bytes) throws HeaderException {
        parseBuffer(new ByteBuffer(bytes));
    }

    /**
     * Decodes with literals[5], trims, and splits at the first '=', so "a=b=c" gives name "a" and
     * value "b=c". Without '=', the whole text becomes the name and the value stays null. Both
     * parts are trimmed again after the split.
     */
    protected void parseBuffer(ByteBuffer buffer) throws HeaderException {
        try {
            String field = buffer.toString(literals[5]).trim();
            int i = field.indexOf(EQUALS);
            String theName = null;
            String theValue = null;

            if (i == -1) {
                theName = field;
            } else {
                theName = field.substring(0, i);
                theValue = field.substring(i + 1);
            }

            name = theName;
            value = theValue;

            if (name != null) {
                name = name.trim();
            }

            if (value != null) {
                value = value.trim();
            }
        }

        catch (UnsupportedEncodingException ex) {
            // Keeps the decoding failure as the cause.
            throw new HeaderException(literals[4], ex);
        }

        catch (StringIndexOutOfBoundsException ex) {
            // The message includes the raw buffer text to show which input failed.
            throw new HeaderException(literals[3] + buffer.toString(), ex);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A null value gives null instead of reaching removeChar.
     */
    public String getQuotedValue() throws HeaderException {
        return value == null ? null : MimeBodyPart.removeChar(getValue(), '"');
    }

    /**
     * Values without literals[2] are returned as stored, and null stays null.
     */
    public String getValue() {
        return value != null && value.indexOf(literals[2]) != -1 ? HeaderEncoder.decode(value) : value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        if (value != null) {
            return name + "" + value;
        }

        return name;
    }

    /**
     * Returns true once any character of value appears in delimiters. value must not be null.
     */
    private boolean hasDelimiter() {
        boolean state = MimeBodyPart.abortFlag;
        boolean found = false;
        char[] chars = value.toCharArray();
        int i = 0;

        outer: while (i < chars.length) {
            char c = chars[i];
            int j = 0;

            while (j < delimiters.length) {
                if (c == delimiters[j]) {
                    found = true;
                    if (state)
                        break outer;
                    break;
                }

                ++j;
                if (state)
                    break outer;
            }

            ++i;
            if (state)
                break;
        }

        return found;
    }

    /**
     * A one-character literal has its character XORed with 11; longer ones pass through unchanged.
     */
    private static char[] encodeLiteral(String literal) {
        char[] arr = literal.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= 11;
        }

        return arr;
    }

    /**
     * XORs each character with a key chosen by its position modulo 5, in place, and interns the
     * result.
     */
    private static String decodeLiteral(char[] arr) {

        char[] fin = arr;
        int ded = arr.length;
        int i = 0;

        while (ded > i) {

            fin[i] ^= (i % 5) == 0 ? 'r' : (i % 5) == 1 ? '/'
                    : (i % 5) == 2 ? '4' : (i % 5) == 3 ? '=' : '\013';

            ded = arr.length;
            ++i;
        }

        return new String(fin).intern();
    }

    /**
     * The characters hasDelimiter looks for.
     */
    private static final char[] delimiters = {};

    /**
     * Built once at class load and referred to by index.
     */
    private static final String[] literals = {

    decodeLiteral(encodeLiteral("")), decodeLiteral(encodeLiteral("")),
            decodeLiteral(encodeLiteral("")),
            decodeLiteral(encodeLiteral("")),
            decodeLiteral(encodeLiteral("")),
            decodeLiteral(encodeLiteral(""))

    };

}
