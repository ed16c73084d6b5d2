package com.elrorio.inet.ftp2;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parses machine listings (MLSD lines and the entry line of an MLST reply, RFC 3659): facts
 * "name=value;" separated from the file name by a space.
 */
public class DefaultListingParser implements ListingParser
{
    private static final int TYPE_FILE = 0;
    private static final int TYPE_DIRECTORY = 1;
    private static final int TYPE_CURRENT = 2;
    private static final int TYPE_PARENT = 3;

    /** The entries of an MLSD listing, without the entries of the directory itself and its parent. */
    public Enumeration parse(BufferedReader reader) throws IOException
    {
        Vector entries = new Vector();
        String line;
        while ( (line = reader.readLine()) != null )
        {
            DirectoryEntry2 entry = parseEntry(line);
            String type = factType(line);
            if ( entry != null && !type.equals("cdir") && !type.equals("pdir") )
            {
                entries.addElement(entry);
            }
        }
        return entries.elements();
    }

    /** The value of the type fact of a line, in lower case ("" if none). */
    private static String factType(String line)
    {
        int space = line.trim().indexOf(' ');
        StringTokenizer facts = new StringTokenizer(space < 0 ? "" : line.trim().substring(0, space), ";");
        while ( facts.hasMoreTokens() )
        {
            String fact = facts.nextToken();
            if ( fact.toLowerCase().startsWith("type=") )
            {
                return fact.substring(5).toLowerCase();
            }
        }
        return "";
    }

    /** The entry of one fact line, or null if the line has no facts. */
    public DirectoryEntry2 parseEntry(String line)
    {
        if ( line.startsWith(" ") )
        {
            line = line.substring(1);
        }
        int space = line.indexOf(' ');
        if ( space < 0 )
        {
            return null;
        }
        String type = factType(line);
        String size = "0";
        String modify = "";
        StringTokenizer facts = new StringTokenizer(line.substring(0, space), ";");
        while ( facts.hasMoreTokens() )
        {
            String fact = facts.nextToken();
            int eq = fact.indexOf('=');
            if ( eq < 0 )
            {
                continue;
            }
            String key = fact.substring(0, eq).toLowerCase();
            String value = fact.substring(eq + 1);
            if ( key.equals("size") )
            {
                size = value;
            }
            else if ( key.equals("modify") )
            {
                modify = value;
            }
        }
        DirectoryEntry2 entry = new DirectoryEntry2(line.substring(space + 1), line, this);
        entry.setSize(size);
        entry.setDirectory(type.equals("dir") || type.equals("cdir") || type.equals("pdir"));
        entry.setType(type.equals("cdir") ? TYPE_CURRENT : type.equals("pdir") ? TYPE_PARENT
                      : entry.isDirectory() ? TYPE_DIRECTORY : TYPE_FILE);
        if ( modify.length() >= 14 )
        {
            entry.setDate(modify.substring(0, 8));
            entry.setTime(modify.substring(8, 14));
        }
        return entry;
    }
}
