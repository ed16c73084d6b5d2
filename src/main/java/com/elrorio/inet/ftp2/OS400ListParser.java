/*
 * Turns a text directory listing into DirectoryEntry2 objects. parse reads the lines, skips blank
 * lines and lines that begin with strings[4] or strings[5], joins entries that span several lines,
 * and hands each assembled line to parseEntry. parseEntry walks the line from left to right,
 * taking a name, a block count scaled by BLOCK_SIZE, an owner, a group, a date/time token and a
 * final name token; each step drops the text it has read. The parseDate overloads turn the stored
 * date and time, or a raw string, into a Date using the patterns in strings.
 */
package com.elrorio.inet.ftp2;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class OS400ListParser implements ListingParser {
    /**
     * The block count read in parseEntry is multiplied by this value. For example, a count of 3
     * gives a size of "1536".
     */
    private static final int BLOCK_SIZE = 512;
    private static final String[] strings;

    static {
        strings = new String[]{
                decode(decodeChars("")),
                decode(decodeChars("")),
                decode(decodeChars("")),
                decode(decodeChars("")),
                decode(decodeChars("")),
                decode(decodeChars(""))
        };
    }

    public Enumeration parse(BufferedReader reader) throws IOException{
        Vector entries;
        String line;
        DirectoryEntry2 entry;

        entries = new Vector();

        // The initial "" is overwritten by the first readLine before it is tested.
        for(line = ""; (line = reader.readLine()) != null; ) {
            if(line.equals(""))
                continue;
            if(line.startsWith(strings[5]))
                continue;
            if(line.startsWith(strings[4]))
                continue;
            if(line.endsWith(""))
                continue;
            entry = null;
            // Lines with either ending are complete entries. Other lines collect the following
            // lines until one has the closing ending.
            if(line.endsWith("") || line.endsWith("")){
                entry = parseEntry(line);
            } else {
                // The entry continues on the following lines
                StringBuffer builder;
                String nextLine;

                builder = new StringBuffer(line);
                // If the stream ends before the closing line arrives, the text gathered so far is
                // still parsed.
                for(nextLine = null; (nextLine = reader.readLine()) != null; ) {
                    builder.append(nextLine);
                    if(nextLine.endsWith(""))
                        break;
                }

                entry = parseEntry(builder.toString());
            }

            // Lines without the name separator give null and are dropped.
            if(entry != null)
                entries.addElement(entry);
        }

        // Entries come back in the order their lines were read.
        return entries.elements();
    }

    /**
     * Returns null when either the date or the time is missing. The locale defaults to Locale.US,
     * and the time zone to the formatter's default. Date and time are joined with a space and
     * parsed with strings[3]. A ParseException propagates to the caller.
     */
    public Date parseDate(DirectoryEntry2 entry, TimeZone timeZone, Locale locale) throws ParseException{
        SimpleDateFormat parser;
        Date date;
        String pattern;
        String dateStr;
        String timeStr;

        date = null;
        pattern = strings[3];

        dateStr = entry.getDate();
        timeStr = entry.getTime();
        if(dateStr == null || timeStr == null)
            return null;

        parser = null;
        if(locale != null)
            parser = new SimpleDateFormat(pattern, locale);
        else
            parser = new SimpleDateFormat(pattern, Locale.US);

        if(timeZone != null)
            parser.setTimeZone(timeZone);

        date = parser.parse(entry.getDate() + " " + entry.getTime());
        return date;
    }

    /**
     * Same as the three-argument form with the default time zone and Locale.US.
     */
    public Date parseDate(DirectoryEntry2 entry) throws ParseException{
        return parseDate(entry, null, null);
    }

    private DirectoryEntry2 parseEntry(String line){
        DirectoryEntry2 entry;
        String name, date, size, modDate, owner, group, time, mod;
        int nameIndex;

        entry = null;
        name = date = size = modDate = owner = group = time = mod = "";
        // The name ends at this separator. A line without it yields null.
        nameIndex = line.indexOf("");
        if(nameIndex == -1)
            return null;

        try{
            boolean isDir;
            String entryName;

            isDir = false;

            entryName = line.substring(0, nameIndex);
            // The trimmed name is checked for the strings[0] suffix, but the cut is made at the
            // first occurrence in the untrimmed name.
            if(entryName.trim().endsWith(strings[0])){
                isDir = true;
                entryName = entryName.substring(0, entryName.indexOf(strings[0]));
            }

            // If construction fails, entry stays null. The setSize call below then throws inside
            // its try, and null is returned.
            entry = new DirectoryEntry2(entryName, line, this);
            entry.setDirectory(isDir);
        } catch(Exception e){
        } finally{
        }

        int dateIndex = 0, boundsIndex = 0;
        try{
            date = line.substring(nameIndex + 1);
            // boundsIndex ends up one past the first non-digit. For "12 5/..." it is 3, which
            // leaves "5/...".
            for(int i = 0; i < date.length(); i++){
                char ch = date.charAt(i);
                if(Character.isDigit(ch))
                    size += ch;
                else{
                    boundsIndex = i + 1;
                    break;
                }
            }

            if(boundsIndex == 0)
                boundsIndex = date.length() - 1;
        } catch(Exception e) {
        } finally {
            // This runs in finally, so the text is trimmed even if the digit scan threw.
            date = date.substring(boundsIndex);
            dateIndex = 0;
        }

        // Collect the digits before the first '/', they give the block count
        boolean foundSize = false;
        // Before a '/', whitespace that follows collected digits ends the scan. After a '/', the
        // next whitespace ends it. For "7/8 QSYS ..." the count is "7" and dateIndex is 3.
        for(int i = 0; i < date.length(); i++){
            char ch = date.charAt(i);
            if(foundSize){
                if(Character.isWhitespace(ch)){
                    dateIndex = i;
                    break;
                }
            }else{
                if(ch == '/'){
                    foundSize = true;
                    continue;
                }

                if(Character.isWhitespace(ch) && modDate.length() > 0){
                    dateIndex = i;
                    break;
                }

                if(!Character.isWhitespace(ch) && Character.isDigit(ch))
                    modDate += ch;
            }
        }

        try {
            // For example, a count of "7" is stored as size "3584". An empty or unparseable count
            // returns the entry with only its name and directory flag set.
            long newSize = Long.parseLong(modDate) * BLOCK_SIZE;
            entry.setSize(Long.toString(newSize));
        } catch(Exception e){
            return entry;
        }

        // The owner is the next run of non-whitespace characters. Leading blanks are skipped
        // because the loop breaks only once a character has been collected.
        date = date.substring(dateIndex);
        dateIndex = 0;
        for(int i = 0; i < date.length(); i++){
            char ch = date.charAt(i);
            if(!Character.isWhitespace(ch))
                owner += ch;
            else{
                if(owner.length() > 0){
                    dateIndex = i;
                    break;
                }
            }
        }

        // Unlike the group and date steps, no exception is caught around this step.
        entry.setOwner(owner);

        date = date.substring(dateIndex);
        dateIndex = 0;
        try {
            for(int i = 0; i < date.length(); i++){
                char ch = date.charAt(i);
                if(!Character.isWhitespace(ch))
                    group += ch;
                else{
                    if(group.length() > 0){
                        dateIndex = i;
                        break;
                    }
                }
            }

            entry.setGroup(group);
        } catch(Exception e){
        } finally {
            // The text is cut past the group in finally, whether or not the scan threw.
            date = date.substring(dateIndex);
            dateIndex = 0;
        }

        try {
            String month = "", tempDate = "", tempTime = "";
            for(int i = 0; i < date.length(); i++){
                char ch = date.charAt(i);
                if(!Character.isWhitespace(ch))
                    month += ch;
                else{
                    if(month.length() > 0){
                        dateIndex = i;
                        break;
                    }
                }
            }

            // Drops the first and last characters of the token, then splits it at the first
            // separator. The part before the separator, tempTime, is stored as the date, and the
            // part after it, tempDate, is stored as the time. A token shorter than two characters
            // makes substring throw, which leaves date and time unset.
            tempDate = month.substring(1, month.length() - 1);
            tempTime = tempDate.substring(0, tempDate.indexOf(""));
            tempDate = tempDate.substring(tempDate.indexOf("") + 1);

            entry.setDate(tempTime);
            entry.setTime(tempDate);
        } catch(Exception e){
        } finally {
            date = date.substring(dateIndex);
            dateIndex = 0;
        }

        try {
            // The last non-whitespace run becomes the name. If nothing remains, an empty name is
            // passed to setName.
            for(int i = 0; i < date.length(); i++){
                char ch = date.charAt(i);
                if(!Character.isWhitespace(ch))
                    name += ch;
                else{
                    if(name.length() > 0){
                        dateIndex = i;
                        break;
                    }
                }
            }

            entry.setName(name);
        } catch(Exception e){
            // The remaining text is cut only when an exception occurs here.
            date = date.substring(dateIndex);
            dateIndex = 0;
        } finally{
        }

        return entry;
    }

    /**
     * Tries strings[1] and then strings[2], both with Locale.US. Only a failure of the second
     * pattern reaches the caller.
     */
    public Date parseDate(String entryStr) throws ParseException{
        Date date;
        SimpleDateFormat format;

        date = null;

        try{
            format = new SimpleDateFormat(strings[1], Locale.US);
            date = format.parse(entryStr);
        } catch(ParseException e){
            format = new SimpleDateFormat(strings[2], Locale.US);
            date = format.parse(entryStr);
        }

        return date;
    }

    // Decodes the class's string constants
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if(chars.length == 1)
            chars[0] = (char) (chars[0] ^ 0x6e);
        return chars;
    }

    /**
     * XORs each char with a key chosen by its index mod 5 (0x40, 0x02, 0x7a, 0x5a, 0x6e), then
     * interns the result.
     */
    private static String decode(char[] chars) {
        for(int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            switch(i % 5) {
                case 0:
                    c = (char) (c ^ 0x40);
                    break;
                case 1:
                    c = (char) (c ^ 0x02);
                    break;
                case 2:
                    c = (char) (c ^ 0x7a);
                    break;
                case 3:
                    c = (char) (c ^ 0x5a);
                    break;
                default:
                    c = (char) (c ^ 0x6e);
            }
            chars[i] = c;
        }

        return new String(chars).intern();
    }
}
