package com.elrorio.inet.header;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Encoded words in header values (RFC 2047): encodes text of a charset as "B" words, folded to the
 * line length, and decodes "B" and "Q" words.
 */
public final class HeaderEncoder {

    private static final int MAX_LINE = 76;
    private static final Pattern WORD = Pattern.compile("=\\?([^?]+)\\?([bBqQ])\\?([^?]*)\\?=");
    private static final Pattern GAP = Pattern.compile("\\?=\\s+=\\?");

    private HeaderEncoder() {
    }

    /**
     * Encodes the text as encoded words of the given charset; the first line already holds offset
     * characters (the header name), further words go on folded lines.
     */
    public static String encode(String text, String encoding, int offset) throws UnsupportedEncodingException {
        String prefix = "=?" + encoding + "?B?";
        String suffix = "?=";
        StringBuffer result = new StringBuffer();
        int room = Math.max(MAX_LINE - offset, prefix.length() + suffix.length() + 4);
        int start = 0;
        while (start < text.length()) {
            int end = start;
            String word = null;
            while (end < text.length()) {
                int next = end + Character.charCount(text.codePointAt(end));
                String candidate = prefix + Base64.getEncoder().encodeToString(text.substring(start, next).getBytes(encoding)) + suffix;
                if (candidate.length() > room && word != null) {
                    break;
                }
                word = candidate;
                end = next;
            }
            if (result.length() > 0) {
                result.append("\r\n ");
            }
            result.append(word);
            start = end;
            room = MAX_LINE - 1;
        }
        return result.toString();
    }

    /** Decodes the encoded words in the value; text outside them is kept. */
    public static String decode(String value) {
        String text = GAP.matcher(value).replaceAll("?==?");
        Matcher m = WORD.matcher(text);
        StringBuffer result = new StringBuffer();
        while (m.find()) {
            String decoded;
            try {
                byte[] bytes = m.group(2).equalsIgnoreCase("B")
                        ? Base64.getMimeDecoder().decode(m.group(3))
                        : decodeQ(m.group(3));
                decoded = new String(bytes, m.group(1));
            } catch (UnsupportedEncodingException e) {
                decoded = m.group();
            } catch (IllegalArgumentException e) {
                decoded = m.group();
            }
            m.appendReplacement(result, Matcher.quoteReplacement(decoded));
        }
        m.appendTail(result);
        return result.toString();
    }

    private static byte[] decodeQ(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '_') {
                out.write(' ');
            } else if (c == '=' && i + 2 < s.length()) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write(c);
            }
        }
        return out.toByteArray();
    }
}
