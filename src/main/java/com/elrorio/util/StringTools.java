package com.elrorio.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Allows to easily perform simple string operations and handle string and byte array conversions.
 *
 * @see java.lang.String
 * @see java.lang.StringBuffer
 */
public final class StringTools {
    private static final String errorMessage =
            xorToString(toXorChars(""));

    /**
     * Splits specified string into token array using specified delimiters.
     *
     * @param str      string to split
     * @param delims   string to split the string with
     * @param keepNull defines whether to keep empty values in array or not
     * @return split string tokens as a string array.
     */
    public static String[] split(String str, String delims, boolean keepNull) {
        Assert.notNull(str);

        List l = new ArrayList();
        StringBuffer buf = new StringBuffer();

        int length = str.length();
        for (int i = 0; i < length; ++i) {
            for (; i < length && (delims.indexOf(str.charAt(i)) < 0); ++i) {
                buf.append(str.charAt(i));
            }
            String s = buf.toString();
            buf.setLength(0);
            if (s.length() > 0 || keepNull) {
                l.add(s);
            }

        }

        return (String[]) l.toArray(new String[l.size()]);
    }

    /**
     * Splits specified string into token array using specified delimiters.
     * Tokens encoded in open and close quotes are considered to be single
     * entities of specified string.
     *
     * @param str        string to split
     * @param delims     string to split the string with
     * @param keepNull   defines whether to keep empty values in array or not
     * @param openQuote  open quote character
     * @param closeQuote close quote character
     * @return split string tokens as a string array.
     */
    public static String[] splitQuoted(String str, String delims, char openQuote,
                                       char closeQuote, boolean keepNull) {
        Assert.isTrue(delims.indexOf(openQuote) < 0 && delims.indexOf(closeQuote) < 0, errorMessage);

        List l = new ArrayList();
        StringBuffer buf = new StringBuffer();
        boolean inQuotes = false;

        int length = str.length();
        for (int i = 0; i < length; ++i) {
            if (delims.indexOf(str.charAt(i)) >= 0 && !inQuotes) {
                if (buf.length() > 0 || keepNull) {
                    l.add(buf.toString());
                }
                buf.setLength(0);
            } else {
                if (str.charAt(i) == openQuote && !inQuotes) {
                    inQuotes = true;
                } else if (str.charAt(i) == closeQuote && inQuotes) {
                    inQuotes = false;
                } else {
                    buf.append(str.charAt(i));
                }
            }
        }

        if (buf.length() > 0 || keepNull) {
            l.add(buf.toString());
        }

        return (String[]) l.toArray(new String[l.size()]);
    }

    /**
     * Splits specified string into token array using specified delimiters.
     * Tokens encoded in open and close quotes are considered to be single
     * entities of specified string.
     *
     * @param str        string to split
     * @param delims     string to split the string with
     * @param openQuote  open quote character
     * @param closeQuote close quote character
     * @return split string tokens as a string array.
     */
    public static String[] splitQuoted(String str, String delims, String openQuote, String closeQuote) {
        List l = new ArrayList();
        StringBuffer buf = new StringBuffer();

        int length = str.length();
        for (int i = 0; i < length; ++i) {
            for (; i < length && delims.indexOf(str.charAt(i)) >= 0; ++i) {
            }

            if (i >= length) {
                break;
            }

            if (openQuote.indexOf(str.charAt(i)) != -1) {
                ++i;
                for (; i < length; ++i) {
                    if (closeQuote.indexOf(str.charAt(i)) != -1) {
                        if (i < length - 1 && closeQuote.indexOf(str.charAt(i + 1)) != -1) {
                            i++;
                        } else {
                            break;
                        }
                    }
                    buf.append(str.charAt(i));
                }
            } else {
                for (; i < length && delims.indexOf(str.charAt(i)) < 0; ++i) {
                    buf.append(str.charAt(i));
                }
            }

            l.add(buf.toString());
            buf.setLength(0);
        }

        return (String[]) l.toArray(new String[l.size()]);
    }

    /**
     * Combines specified string array into a single string
     * using specified delimiter string.
     *
     * @param delim delimiter for token parts
     * @param ar    string array to combine
     * @return String representation of token array.
     */
    public static String combine(String delim, String[] ar) {
        if (ar == null) {
            return "";
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < ar.length; ++i) {
            if (i > 0) {
                buf.append(delim);
            }
            buf.append(ar[i]);
        }
        return buf.toString();
    }

    /**
     * Returns first word in specified string.
     * Function uses specified string as a list of delimiter chars separating words.
     *
     * @param s     input string
     * @param delim string to separate the word from the rest of the string
     * @return first word of the specified text.
     */
    public static String getFirstWord(String s, String delim) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < s.length() && (delim.indexOf(s.charAt(i)) < 0); ++i) {
            out.append(s.charAt(i));
        }
        return out.toString();
    }

    /**
     * Returns first word in specified string.
     * Function uses specified character as a separating char between words.
     *
     * @param s      input string
     * @param delims string to separate the word from the rest of the string
     * @return first word of the specified text.
     */
    public static String getFirstWord(String s, char delims) {
        int index = s.indexOf(delims);
        return index >= 0 ? s.substring(0, index) : s;
    }

    /**
     * Strips specified strings from specified string.
     *
     * @param in     input string
     * @param prefix prefix string
     * @param suffix suffix string
     * @return a string containing specified strings stripped from specified string.
     */
    public static String strip(String in, String prefix, String suffix) {
        Assert.notNull(in);
        if (in.startsWith(prefix)) {
            in = in.substring(prefix.length());
        }
        if (in.endsWith(suffix)) {
            in = in.substring(0, in.length() - suffix.length());
        }
        return in;
    }

    /**
     * Replaces all occurrences of a specified string with another string.
     *
     * @param string   source string
     * @param oldValue value to replace
     * @param newValue new value
     * @return the input string where one string is replaced with another string.
     */
    public static String replace(String string, String oldValue, String newValue) {
        StringBuffer buf = new StringBuffer();
        int index;
        while ((index = string.indexOf(oldValue)) >= 0) {
            buf.append(string.substring(0, index));
            buf.append(newValue);
            int pos = index + oldValue.length();
            string = pos < string.length() ? string.substring(pos) : "";
        }
        buf.append(string);
        return buf.toString();
    }

    /**
     * Returns <code>true</code> if specified string contains valid characters,
     * <code>false</code> otherwise.
     *
     * @param string string to verify
     * @return <code>true</code> if specified string contains valid characters,
     *         <code>false</code> otherwise.
     */
    public static boolean isValidString(String string) {
        return (string != null && string.trim().length() != 0);
    }

    /**
     * Encodes string to byte array using specified charset name.
     *
     * @param s       string to encode
     * @param charset the name of a supported {@link java.nio.charset.Charset </code>charset<code>}
     * @return a byte array that is the result of encoding specified string
     */
    public static byte[] encode(String s, String charset) {
        try {
            return s.getBytes(charset);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException(uee.getMessage());
        }
    }

    /**
     * Combines specified string tokens into a string, encodes it into byte array
     * using specified charset name.
     *
     * @param tokens  string tokens to encode
     * @param delim   delimiter
     * @param charset the name of a supported {@link java.nio.charset.Charset </code>charset<code>}
     * @return a byte array that is the result of encoding
     *         a string containing all specified tokens
     *         delimited by specified string.
     */
    public static byte[] encode(String[] tokens, String delim, String charset) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < tokens.length; i++) {
            if (i > 0) {
                buf.append(delim);
            }
            buf.append(tokens[i]);
        }
        return encode(buf.toString(), charset);
    }

    /**
     * Constructs a new <code>String</code> by decoding the specified array of bytes using the specified charset name.
     * The length of the new <code>String</code> is a function of the charset, and hence may not be equal to the length of the byte array.
     *
     * @param bytes   the bytes to be decoded into characters
     * @param charset the name of a supported {@link java.nio.charset.Charset </code>charset<code>}
     * @return String containing decoded characters.
     */
    public static String decode(byte[] bytes, String charset) {
        try {
            return new String(bytes, charset);
        } catch (UnsupportedEncodingException uee) {
            throw new IllegalArgumentException(uee.getMessage());
        }
    }

    /**
     * Constructs a new <code>String</code> by decoding the specified array of bytes using the specified charset name.
     * The length of the new <code>String</code> is a function of the charset, and hence may not be equal to the length of the byte array.
     *
     * @param bytes   the bytes to be decoded into characters
     * @param offset  the index of the first byte to decode
     * @param length  the number of bytes to decode
     * @param charset the name of a supported {@link java.nio.charset.Charset </code>charset<code>}
     * @return String containing decoded characters.
     */
    public static String decode(byte[] bytes, int offset, int length, String charset) {
        try {
            return new String(bytes, offset, length, charset);
        } catch (UnsupportedEncodingException uee) {
            throw new IllegalArgumentException(uee.getMessage());
        }
    }

    /**
     * Inserts a specified string into specified text implementing word wrapping.
     *
     * @param s    text to wrap
     * @param sNew string to insert
     * @param left number of characters after which the wrapping string will be inserted into the text
     * @return the string containing input text and inserted wrapping words.
     */
    public static String insert(String s, String sNew, int left) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            buf.append(s.charAt(i));
            if (i > 0 && (i % left == 0)) {
                buf.append(sNew);
            }
        }
        buf.append(sNew);
        return buf.toString();
    }

    private StringTools() {
        // no instance
    }

    private static char[] toXorChars(final String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 76;
        }
        return chars;
    }

    private static String xorToString(final char[] chars) {
        int j;
        for (int i = 0; (j = chars.length) > i; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 107;
                    continue;
                case 1:
                    chars[i] ^= 36;
                    continue;
                case 2:
                    chars[i] ^= 113;
                    continue;
                case 3:
                    chars[i] ^= 12;
                    continue;
                default:
                    chars[i] ^= 76;
            }
        }
        return new String(chars).intern();
    }
}
