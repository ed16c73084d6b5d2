package com.elrorio.inet.ftp2;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class UnixListParser implements ListingParser{
    private static final String[] strings;

    static {
        strings = new String[]{
                decode(decodeChars("")),
                decode(decodeChars("")),
                decode(decodeChars("")),
                decode(decodeChars(""))
        };
    }

    public Enumeration parse(BufferedReader reader)
            throws IOException{

        Vector entries;
        String line;

        entries = new Vector();
        for(line = ""; (line = reader.readLine()) != null; ) {
            DirectoryEntry2 entry;

            entry = parseEntry(line);
            if(entry != null)
                entries.add(entry);
        }

        return entries.elements();
    }

    public Date parseDate(DirectoryEntry2 entry, TimeZone timeZone, Locale locale) throws ParseException{
        SimpleDateFormat parser;
        Calendar cal;
        Date date;

        date = null;

        try{
            if(locale != null)
                parser = new SimpleDateFormat(strings[1], locale);
            else
                parser = new SimpleDateFormat(strings[1], Locale.US);

            if(timeZone != null)
                parser.setTimeZone(timeZone);

            // The listing has no year, so the current one is used
            date = parser.parse(entry.getDatePart() + " " + entry.getTimePart());
            cal = new GregorianCalendar();
            int year = cal.get(Calendar.YEAR);
            cal.setTime(date);
            cal.set(Calendar.YEAR, year);
            date = cal.getTime();
        } catch (ParseException e){
            if(locale != null){
                parser = new SimpleDateFormat(strings[2], locale);
                date = parser.parse(entry.getDatePart() + " " + entry.getTimePart());
            } else {
                parser = new SimpleDateFormat(strings[2], Locale.US);
                date = parser.parse(entry.getDatePart() + " " + entry.getTimePart());
            }
        }

        return date;
    }

    public Date parseDate(DirectoryEntry2 entry) throws ParseException{ return parseDate(entry, null, null); }

    private DirectoryEntry2 parseEntry(String line){
        DirectoryEntry2 entry;
        StringTokenizer tokenizer;

        entry = null;
        tokenizer = new StringTokenizer(line);
        if(tokenizer.countTokens() < 7)
            return null;

        entry = new DirectoryEntry2("", line, this);
        entry.setName(tokenizer.nextToken());
        tokenizer.nextToken();
        entry.setTimePart(tokenizer.nextToken());
        entry.setDatePart(tokenizer.nextToken());
        entry.setSize(tokenizer.nextToken());
        entry.setOwner(tokenizer.nextToken() + " " + tokenizer.nextToken());

        String group = tokenizer.nextToken();
        if(group.indexOf("") == -1)
            entry.setGroup(strings[0]);
        else
            entry.setGroup(group);

        StringBuffer linkBuffer = new StringBuffer();
        while(tokenizer.hasMoreTokens()){
            linkBuffer.append(tokenizer.nextToken());
            if(tokenizer.hasMoreTokens())
                linkBuffer.append(" ");
        }
        entry.setLinkTarget(linkBuffer.toString());

        return entry;
    }

    public Date parseDate(String entryStr) throws ParseException{
        Date date;
        SimpleDateFormat format;
        date = null;

        try{
            format = new SimpleDateFormat(strings[3], Locale.US);
            date = format.parse(entryStr);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int year = Calendar.getInstance().get(Calendar.YEAR);
            cal.set(Calendar.YEAR, year);
            date = cal.getTime();
        } catch(ParseException e){}

        return date;
    }

    // Decodes the class's string constants
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if(chars.length == 1)
            chars[0] = (char) (chars[0] ^ 0x5b);
        return chars;
    }

    private static String decode(char[] chars) {
        for(int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            switch(i % 5) {
                case 0:
                    c = (char) (c ^ 0x2b);
                    break;
                case 1:
                    c = (char) (c ^ 0x65);
                    break;
                case 2:
                    c = (char) (c ^ 0x2e);
                    break;
                case 3:
                    c = (char) (c ^ 0x6a);
                    break;
                default:
                    c = (char) (c ^ 0x5b);
            }
            chars[i] = c;
        }

        return new String(chars).intern();
    }
}
