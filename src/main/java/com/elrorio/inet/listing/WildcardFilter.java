/*
 * Filters listing entries by matching their name against a non-null wildcard pattern, turned into
 * one Wildcard at construction. Matching goes through the synchronized string overload, so callers
 * share that Wildcard one at a time.
 */
package com.elrorio.inet.listing;

import com.elrorio.util.Assert;
import com.elrorio.util.Wildcard;

public class WildcardFilter
    implements Filter2
{

    private final Wildcard wildcard;

    public WildcardFilter(String s)
    {
        Assert.notNull(s);
        wildcard = new Wildcard(s);
    }

    public boolean matches(FileEntry2 entry)
    {
        return matches(entry.getName());
    }

    public synchronized boolean matches(String s)
    {
        return wildcard.matches(s);
    }
}
