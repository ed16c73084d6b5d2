/*
 * Turns Unix-style directory listing lines into DirectoryEntry2 objects and turns those entries'
 * date and time strings back into Date values. parse reads the listing line by line, logs each
 * line at FINE, and passes it to parseEntry. parseEntry reads permissions, one ignored field,
 * owner, group and size with readToken, then the date fields with parseTime, then the name and
 * link target with readRest. A line that fails at any step is dropped. The parseDate methods try
 * one pattern and fall back to a second, and adjustYear moves a date that lands in the future back
 * one year. The month names and patterns are built once at class load.
 */
package com.elrorio.inet.ftp2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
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
import java.util.logging.Level;
import java.util.logging.Logger;

public class UnixListParser implements ListingParser
{

    private Locale locale = Locale.US;
    /**
     * Position m is used directly as the Calendar.MONTH value, which counts from 0, so the order
     * of this array fixes which month each name maps to.
     */
    private static final String[] monthNames = {
                    xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")),
                    xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")),
                    xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")),
    };
    private static final int MONTH_COUNT = 12;

    /**
     * Each element is referenced below by its index: SimpleDateFormat patterns, exception
     * messages, the logger name, and the separator readRest looks for.
     */
    private static final String[] encodedStrings = {
                    xorToString(xorChars("")),
                    xorToString(xorChars("")),
                    xorToString(xorChars("")),
                    xorToString(xorChars("")),
                    xorToString(xorChars("")),
                    xorToString(xorChars("")),
                    xorToString(xorChars("")),
                    xorToString(xorChars("")),
                    xorToString(xorChars("")),
                    xorToString(xorChars("")),
                    xorToString(xorChars("")),
    };


    /**
     * Lines for which parseEntry returns null are skipped, so the enumeration can be shorter than
     * the listing, and it is empty for an empty reader.
     */
    public Enumeration parse(BufferedReader r) throws IOException
    {
        Vector dirVec = new Vector();
        String line = "";

        DirectoryEntry2 ode = null;
        int lines = 0;

        while ( (line = r.readLine()) != null )
        {
            logLine(line);
            ode = parseEntry(line);
            if ( ode != null )
            {
                dirVec.addElement(ode);
            }
        }

        return dirVec.elements();
    }

    /**
     * Joins the entry's date and time with a space and parses them with the first pattern. It then
     * replaces the year with the current one and lets adjustYear step it back if the result is in
     * the future. If the first pattern fails, the second pattern's result is returned without any
     * year change. A null locale means Locale.US, and the time zone applies only to the first
     * pattern.
     */
    public Date parseDate(DirectoryEntry2 entry, TimeZone timeZone, Locale locale) throws ParseException
    {
        Date date = null;
        SimpleDateFormat format = null;
        Date dt = null;

        try
        {
            if ( locale != null )
            {
                format = new SimpleDateFormat(encodedStrings[0], locale);
            }
            else
            {
                format = new SimpleDateFormat(encodedStrings[0], Locale.US);
            }

            if ( timeZone != null )
            {
                format.setTimeZone(timeZone);
            }
            dt = format.parse(entry.getDate() + " " + entry.getTime());
            // year is read from a fresh calendar before setTime overwrites it, so it holds the
            // current year, not the parsed one.
            Calendar cal = new GregorianCalendar();
            int year = cal.get(Calendar.YEAR) ;
            cal.setTime(dt);
            cal.set(Calendar.YEAR, year);

            // If the entry's month and day fall later in the year than today, the date with the
            // current year lies in the future, so adjustYear returns it with the previous year.
            date = adjustYear(cal.getTime(), cal, year);
        }
        catch ( ParseException px )
        {
            if ( locale != null )
            {
                date = (new SimpleDateFormat(encodedStrings[1], locale)).parse(entry.getDate() + " " + entry.getTime());
            }
            else
            {
                date = (new SimpleDateFormat(encodedStrings[1], Locale.US)).parse(entry.getDate() + " " + entry.getTime());
            }
        }

        return date;
    }

    public Date parseDate(DirectoryEntry2 entry) throws ParseException
    {
        return parseDate(entry, null, null);
    }

    private boolean hasMonthToken(String s)
    {
        boolean ok = false;
        try
        {
            StringTokenizer st = new StringTokenizer(s);
            String tk;
            for ( int i = 0; i < 5; i++ )
            {  // month name would be tk 5
                tk = st.nextToken();
            }
            tk = st.nextToken().toLowerCase();
            if ( tk.length() == 3 && isMonthName(tk) )
            {
                ok = true;
            }
        }
        catch ( Exception e )
        {
            ok = false;
        } //not enough tokens
        return ok;
    }

    private boolean isMonthName(String monthName)
    {
        Calendar c = Calendar.getInstance();
        String pattern = encodedStrings[7];
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
        c.set(Calendar.DAY_OF_MONTH, 1);
        for ( int i = 0; i < MONTH_COUNT; ++i )
        {
            c.set(Calendar.MONTH, i);
            if ( monthName.equalsIgnoreCase(sdf.format(c.getTime())) )
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Reads the fields in a fixed order from one reader, so each readToken call consumes the next
     * whitespace-separated field. Any exception, such as too few fields, a non-numeric size or an
     * unknown month, turns the whole line into null.
     */
    private DirectoryEntry2 parseEntry(String line)
    {
        String dt, tm, perm, owner, name, group, link;
        long len = -1;

        try
        {
            StringReader reader = new StringReader(line);

            perm = readToken(reader);

            // The second field is read only to move past it.
            readToken(reader);

            owner = readToken(reader);

            group = readToken(reader);

            String slen = readToken(reader);
            len = Long.parseLong(slen);

            Date date = parseTime(reader);
            // The parsed Date is formatted back into separate date and time strings, which the
            // parseDate methods later parse again.
            dt = new SimpleDateFormat(encodedStrings[9], Locale.ENGLISH).format(date);
            tm = new SimpleDateFormat(encodedStrings[8]).format(date);
            // The name starts right after the single whitespace char that ended the time token, so
            // any extra leading spaces stay in it. For links, readRest stops at the separator and
            // the second call returns the rest as the link target. For other entries the first
            // call takes the whole remainder and link is empty.
            name = readRest(reader, isLink(perm));
            link = readRest(reader, false);

            DirectoryEntry2 dirEntry = new DirectoryEntry2(name, len, owner, group, perm, dt, tm, isDir(perm), isLink(perm), link, 0, line);

            return dirEntry;
        }
        catch ( Exception e )
        {
            return null;
        }

    }

    /**
     * readToken
     */
    private String readToken(StringReader reader) throws Exception
    {

        // Skips leading whitespace, then collects chars up to the next whitespace; that ending
        // whitespace char is also consumed, which is why the next read starts just past it.
        StringBuffer buffer = new StringBuffer();
        int ptr = reader.read();

        while ( ptr != -1 && Character.isWhitespace((char) ptr) )
        {
            ptr = reader.read();
        }

        // Running out of input before a token is how a short line is rejected; parseEntry catches
        // this and drops the line.
        if ( ptr == -1 ) throw new Exception(encodedStrings[5]);

        buffer.append((char) ptr);

        ptr = reader.read();
        while ( ptr != -1 && !Character.isWhitespace((char) ptr) )
        {
            buffer.append((char) ptr);
            ptr = reader.read();
        }

        return buffer.toString();
    }

    /**
     * Appends every remaining char. When isLink is true, it stops as soon as the separator begins
     * four chars before the end of the buffer and cuts those four chars. The length check means a
     * separator at the very start of the remainder is not cut.
     */
    private String readRest(StringReader reader, boolean isLink) throws Exception
    {

        StringBuffer buffer = new StringBuffer();

        final int c = reader.read();
        int ptr = c;
        int x;

        while ( ptr != -1 )
        {

            buffer.append((char) ptr);
            x = buffer.lastIndexOf(encodedStrings[10]);
            if ( isLink && buffer.length() > 4 && x == buffer.length() - 4 )
            {
                buffer.setLength(buffer.length() - 4);
                break;
            }
            ptr = reader.read();
        }

        return buffer.toString();
    }

    /**
     * Starts from the current date and time and overwrites only month and day. A third token
     * without a colon sets the year and keeps the current time of day. An H:MM token sets hour and
     * minute and keeps the current year and seconds. For example, day 7 with 14:05 gives the
     * current year, that month, day 7, at 14:05.
     */
    private Date parseTime(StringReader reader) throws Exception
    {

        String month = readToken(reader);
        String day = readToken(reader);
        String aux = readToken(reader);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, monthIndex(month));
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
        int pos = aux.indexOf(':');
        if ( pos == -1 )
        {
            calendar.set(Calendar.YEAR, Integer.parseInt(aux));
        }
        else
        {
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(aux.substring(0, pos)));
            calendar.set(Calendar.MINUTE, Integer.parseInt(aux.substring(pos + 1)));
        }

        return calendar.getTime();
    }

    /**
     * Upper-cases the token so the match ignores case; an unknown token throws, which drops the
     * line in parseEntry.
     */
    private int monthIndex(String naughty) throws Exception
    {

        String nice = naughty.toUpperCase();
        for ( int m = 0; m < monthNames.length; m++ )
        {
            if ( monthNames[m].equals(nice) )
            {
                return m;
            }
        }

        throw new Exception(encodedStrings[6] + nice);
    }

    private boolean isDir(String perms)
    {
        return perms.startsWith("");
    }

    private boolean isLink(String perms)
    {
        return perms.startsWith("");
    }

    /**
     * Tries the pattern at index 3, then the one at index 2, both in Locale.US. Unlike the
     * entry-based fallback, both results get the current year and go through adjustYear.
     */
    public Date parseDate(String dateStr) throws ParseException
    {
        Date dt = null;
        try
        {
            dt = (new SimpleDateFormat(encodedStrings[3], Locale.US)).parse(dateStr);
            Calendar cal = Calendar.getInstance();
            cal.setTime(dt);

            int year = Calendar.getInstance().get(Calendar.YEAR);
            cal.set(Calendar.YEAR, year);
            return adjustYear(cal.getTime(), cal, year);
        }
        catch ( ParseException px )
        {
            dt = (new SimpleDateFormat(encodedStrings[2], Locale.US)).parse(dateStr);
            Calendar cal = Calendar.getInstance();
            cal.setTime(dt);

            int year = Calendar.getInstance().get(Calendar.YEAR);
            cal.set(Calendar.YEAR, year);
            return adjustYear(cal.getTime(), cal, year);
        }
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    /**
     * cal must already hold dt; if dt is after now, cal's year becomes year - 1 and its time is
     * returned, otherwise dt is returned unchanged.
     */
    private Date adjustYear(Date dt, Calendar cal, int year)
    {
        if ( dt.after(new Date()) )
        {
            cal.set(Calendar.YEAR, year - 1);
            dt = cal.getTime();
        }

        return dt;
    }

    /**
     * Looks the logger up on every call and logs only when FINE is enabled.
     */
    private void logLine(String s)
    {
        // debug output
        Logger logger = Logger.getLogger(encodedStrings[4]);
        if ( logger.isLoggable(Level.FINE) )
        {
            logger.log(Level.FINE, s);
        }
    }

    /**
     * Returns the chars of src; a one-character input is first XORed with the key xorToString uses
     * for index 4.
     */
    private static char[] xorChars(String src)
    {
        char[] dst = src.toCharArray();
        if ( dst.length == 1 )
        {
            dst[0] ^= 0x0000003A;
        }
        return dst;
    }

    /**
     * XORs each char in place with one of five keys picked by index mod 5, then interns the
     * resulting string.
     */
    private static String xorToString(char[] src)
    {
        char[] src2 = src;
        char[] dst = src2;

        char xorKey = 0;
        for ( int indexS = 0, end = src2.length; end > indexS; indexS++ )
        {
            switch ( indexS % 5 )
            {
                case 0:
                    xorKey = 0x00000047;
                    break;
                case 1:
                    xorKey = 0x0000001D;
                    break;
                case 2:
                    xorKey = 0x0000000E;
                    break;
                case 3:
                    xorKey = 0x00000079;
                    break;
                default:
                    xorKey = 0x0000003A;
                    break;
            }
            dst[indexS] ^= xorKey;
        }
        return new String(dst).intern();
    }

}
