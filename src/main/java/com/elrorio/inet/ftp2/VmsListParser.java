/*
 * Parses a listing whose lines are whitespace-separated fields into DirectoryEntry2 objects,
 * keeping the non-null results in line order. A line needs at least six tokens. The first four
 * become date, size, owner and group. The fifth is a type that must equal fileMarker or
 * directoryMarker, and the rest are joined into the link target. Each parseDate overload tries one
 * pattern from strings and falls back to another.
 */
package com.elrorio.inet.ftp2;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class VmsListParser implements ListingParser{
    private static final String directoryMarker;
    private static final String fileMarker;
    private static final String[] strings;

    static{
        fileMarker = decode(decodeChars(""));
        directoryMarker = decode(decodeChars(""));
        strings = new String[]{
                decode(decodeChars("")),
                decode(decodeChars("")),
                decode(decodeChars("")),
                decode(decodeChars(""))
        };
    }


    public Enumeration parse(BufferedReader reader)
            throws IOException {

        Vector entries;
        String line;
        DirectoryEntry2 entry;
        entries = new Vector();

        // Nothing is skipped here. Short or unknown lines drop out because parseEntry returns
        // null.
        for(line = reader.readLine(); line != null; line = reader.readLine()) {
            entry = parseEntry(line);
            if(entry != null)
                entries.add(entry);
        }

        return entries.elements();
    }

    private DirectoryEntry2 parseEntry(String line) {
        StringTokenizer tokenizer;
        DirectoryEntry2 entry;

        tokenizer = new StringTokenizer(line);
        // A five-token line is rejected. With exactly six tokens, the link target is the single
        // sixth token.
        if(tokenizer.countTokens() < 6)
            return (DirectoryEntry2) null;

        entry = new DirectoryEntry2("", line, this);
        entry.setDate(tokenizer.nextToken());
        entry.setSize(tokenizer.nextToken());
        entry.setOwner(tokenizer.nextToken());
        entry.setGroup(tokenizer.nextToken());
        String type = tokenizer.nextToken();

        // Only the two exact markers are accepted. Any other type discards the whole line.
        if(isUnknownType(type))
            return (DirectoryEntry2) null;

        // The type already equals one of the two markers, so startsWith here distinguishes only
        // directoryMarker.
        entry.setDirectory(isDirectory(type));
        entry.setLinkTarget(joinRemaining(tokenizer));
        return entry;
    }

    private String joinRemaining(StringTokenizer tokenizer) {
        String temp;
        // Each token gets a leading space, and trim removes the first one. Tokens "a" and "b" give
        // "a b", and no tokens give "". Runs of spaces in the line collapse to one.
        for(temp = ""; tokenizer.hasMoreElements(); temp = temp + " " + tokenizer.nextToken());
        return temp.trim();
    }

    private boolean isDirectory(String type) {
        boolean test;
        test = false;
        if(type.startsWith(directoryMarker))
            test = true;

        return test;
    }

    /**
     * Returns false only for an exact match with either marker.
     */
    private boolean isUnknownType(String type) {
        boolean test;
        test = true;
        if(type.equals(fileMarker) || type.equals(directoryMarker))
            test = false;

        return test;
    }

    /**
     * Tries strings[1] and then strings[0], in the default locale. Only a failure of the second
     * pattern propagates.
     */
    public Date parseDate(String entryStr)
            throws ParseException {

        Date date;
        SimpleDateFormat format;
        date = null;

        try{
            format = new SimpleDateFormat(strings[1]);
            date = format.parse(entryStr);
        }catch(ParseException e) {
            format = new SimpleDateFormat(strings[0]);
            date = format.parse(entryStr);
        }

        return date;
    }

    /**
     * Joins date and time with a space, then tries strings[3] before strings[2]. Only a failure of
     * the second pattern propagates.
     */
    public Date parseDate(DirectoryEntry2 entry)
            throws ParseException{

        Date date;
        SimpleDateFormat format;
        date = null;

        try{
            format = new SimpleDateFormat(strings[3]);
            date = format.parse(entry.getDate() + " " + entry.getTime());
        }catch(ParseException e) {
            format = new SimpleDateFormat(strings[2]);
            date = format.parse(entry.getDate() + " " + entry.getTime());
        }

        return date;
    }

    // Decodes the class's string constants
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if(chars.length == 1)
            chars[0] = (char) (chars[0] ^ 0x4d);
        return chars;
    }

    /**
     * XORs each char with a key chosen by its index mod 5 (0x16, 0x56, 0x6c, 0x3b, 0x4d), then
     * interns the result.
     */
    private static String decode(char[] chars) {
        for(int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            switch(i % 5) {
                case 0:
                    c = (char) (c ^ 0x16);
                    break;
                case 1:
                    c = (char) (c ^ 0x56);
                    break;
                case 2:
                    c = (char) (c ^ 0x6c);
                    break;
                case 3:
                    c = (char) (c ^ 0x3b);
                    break;
                default:
                    c = (char) (c ^ 0x4d);
            }
            chars[i] = c;
        }

        return new String(chars).intern();
    }
}
