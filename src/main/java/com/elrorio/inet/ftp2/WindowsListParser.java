/*
 * Parses directory listings whose lines hold a date, a time, then either a directory marker or a
 * size, followed by the name. If the first line does not start with a digit, the whole listing is
 * handed to a new UnixListParser. That parser is kept, and the parseDate methods delegate to it
 * from then on. Otherwise each line becomes a DirectoryEntry2 whose date and time strings the
 * parseDate methods parse back with fixed patterns.
 */
package com.elrorio.inet.ftp2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class WindowsListParser implements ListingParser
{
    /**
     * Assigned only when parse delegates and never cleared, so every later parseDate call on this
     * instance goes to the Unix parser.
     */
    private UnixListParser unixParser = null;

    private static final String[] encodedStrings = {
                    xorToString(xorChars("")),
                    xorToString(xorChars("")),
                    xorToString(xorChars("")),
                    xorToString(xorChars("")),
                    xorToString(xorChars("")),
    };


    public Enumeration parse(BufferedReader r) throws IOException
    {
        Vector dirVec = new Vector();
        String line, separator;
        DirectoryEntry2 ode;

        String firstLine = r.readLine();
        if ( firstLine != null )
        {
            if ( !Character.isDigit(firstLine.charAt(0)) )
            {
                // rebuild the whole listing and hand it to the Unix parser
                StringBuffer dirListing = new StringBuffer();
                // The first line was already consumed, so it is re-joined with the remaining lines
                // using this separator, letting the Unix parser read the listing from its start.
                separator = encodedStrings[4];
                dirListing.append(firstLine);
                dirListing.append(separator);
                while ( (line = r.readLine()) != null )
                {
                    dirListing.append(line).append(separator);
                }
                StringReader sReader = new StringReader(dirListing.toString());
                unixParser = new UnixListParser();
                return unixParser.parse(new BufferedReader(sReader));
            }

            //not Unix style
            ode = parseLine(firstLine);
            if ( ode != null )
            {
                dirVec.addElement(ode);
            }
        }

        // parseLine catches nothing, so a line with fewer than three tokens throws
        // NoSuchElementException out of parse instead of being skipped.
        while ( (line = r.readLine()) != null )
        {
            ode = parseLine(line);
            if ( ode != null )
            {
                dirVec.addElement(ode);
            }
        }
        return dirVec.elements();
    }

    /**
     * Joins date and time with a space and parses them with the pattern at index 3, in the given
     * locale or Locale.US; no year adjustment is made.
     */
    public Date parseDate(DirectoryEntry2 entry, TimeZone timeZone, Locale locale) throws ParseException
    {
        if ( unixParser != null )
        {
            return unixParser.parseDate(entry, timeZone, locale);
        }
        Date date = null;
        SimpleDateFormat format;
        if ( locale != null )
        {
            format = new SimpleDateFormat(encodedStrings[3], locale);
        }
        else
        {
            format = new SimpleDateFormat(encodedStrings[3], Locale.US);
        }

        if ( timeZone != null )
        {
            format.setTimeZone(timeZone);
        }
        String s = entry.getDate() + " " + entry.getTime();
        date = format.parse(s);
        return date;
    }

    public Date parseDate(DirectoryEntry2 entry) throws ParseException
    {
        return parseDate(entry, null, null);
    }


    //----------------------------------------------------------------
    // Parse Windows Directory Entries
    //----------------------------------------------------------------
    // required entry data: date/time, dir/size
    //----------------------------------------------------------------
    private DirectoryEntry2 parseLine(String line)
    {
        DirectoryEntry2 ode;
        StringTokenizer st = new StringTokenizer(line);

        // Starts with an empty name and the raw line; date, time, size or directory flag, and name
        // are filled in below from the line.
        ode = new DirectoryEntry2("", line, this);

        // month/day
        ode.setDate(st.nextToken());
        ode.setTime(st.nextToken());

        String txt = st.nextToken();
        // A third token equal, ignoring case, to the directory marker flags a directory; any other
        // value is stored as the size string without being parsed.
        if ( txt.equalsIgnoreCase(encodedStrings[0]) )
        {
            ode.setDirectory(true);
        }
        else
        {
            ode.setSize(txt);
        }

        // Name - the rest of the line, whitespace included
        String fName = fileName(line);
        ode.setName(fName);

        ode.setType(1);

        return ode;
    } //parseLine


    /**
     * Returns the line from the start of its fourth space-separated token to the end, so runs of
     * spaces inside the name survive; a line with fewer than four tokens yields an empty name.
     */
    private String fileName(String line)
    {
        String fName = null;
        int ofs = fileNameOffset(line);
        fName = line.substring(ofs);
        return fName;
    }

    // Returns the offset at which the fourth space-separated token starts
    private int fileNameOffset(String stp)
    {
        // Each single space adds 1, and each of the first three tokens adds its length; the loop
        // stops at the fourth token before adding it. For "aa  bb c dd e" the offset is
        // 2+1+1+2+1+1+1 = 9, where "dd e" begins. Tabs are not delimiters here.
        int offset = 0;
        StringTokenizer st = new StringTokenizer(stp, " ", true);   //return " " delimiter so we can calculate the offset
        String tk;
        int tokenCount = 0;
        while ( st.hasMoreElements() )
        {
            tk = st.nextToken();
            if ( tk.equals(" ") )
            {
                offset++;
            }
            else
            {
                tokenCount++;
                if ( tokenCount == 4 )
                {
                    break;
                }
                offset += tk.length();
            }
        }
        return offset;
    }


    /**
     * Delegates if the Unix parser was used; otherwise tries the pattern at index 2, then index 1,
     * in the default locale, with no year adjustment.
     */
    public Date parseDate(String dateStr) throws ParseException
    {
        if ( unixParser != null )
        {
            return unixParser.parseDate(dateStr);
        }

        Date date = null;
        try
        {
            date = (new SimpleDateFormat(encodedStrings[2])).parse(dateStr);
        }
        catch ( ParseException pe )
        {
            date = (new SimpleDateFormat(encodedStrings[1])).parse(dateStr);
        }
        return date;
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
            dst[0] ^= 0x0000000C;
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
                    xorKey = 0x0000002C;
                    break;
                case 1:
                    xorKey = 0x00000010;
                    break;
                case 2:
                    xorKey = 0x00000059;
                    break;
                case 3:
                    xorKey = 0x00000005;
                    break;
                default:
                    xorKey = 0x0000000C;
                    break;
            }
            dst[indexS] ^= xorKey;
        }
        return new String(dst).intern();
    }

}
