/*
 * Filters listing entries by name against a regular expression compiled once in the constructor
 * through a Perl5RegexFactory. Both matches overloads end in the synchronized string match, so
 * concurrent callers use the single compiled Regex one at a time.
 */
package com.elrorio.inet.listing;

import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.Regex;

public class RegexFilter
    implements Filter2
{

    private final Regex regex;

    public RegexFilter(String s)
    {
        try
        {
            Perl5RegexFactory perl5factory = new Perl5RegexFactory();
            regex = perl5factory.create(s);
        }
        catch(Exception e)
        {
            // Any compile error becomes an unchecked RuntimeException carrying only the message,
            // so construction needs no throws clause.
            throw new RuntimeException(e.getMessage());
        }
    }

    public boolean matches(FileEntry2 entry)
    {
        return matches(entry.getName());
    }

    public synchronized boolean matches(String s)
    {
        return regex.matches(s);
    }
}
