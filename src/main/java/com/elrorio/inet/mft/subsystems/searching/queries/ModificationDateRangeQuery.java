/*
 * Holds a non-null start Calendar and end Calendar as a leaf range query. accept passes the query
 * to the visitor's handle method, which reads the bounds through the getters. Nothing here checks
 * the order of the two bounds, so a start later than the end is accepted.
 */
package com.elrorio.inet.mft.subsystems.searching.queries;

import com.elrorio.inet.mft.MftVisitable;
import com.elrorio.util.Assert;
import com.elrorio.util.Visitable$VisitorException;

import java.util.Calendar;

public class ModificationDateRangeQuery implements MftVisitable <ModificationDateRangeQuery$Visitor>
{

    private final Calendar startDate;
    private final Calendar endDate;
    /**
     * Decoded once when the class loads; toString puts index 1 before the start date and index 0
     * before the end date.
     */
    private static final String[] labels = new String[]{decode(toChars("")), decode(toChars(""))};

    /**
     * Both bounds are stored by reference, not copied, so later changes to either Calendar show up
     * in the query.
     */
    public ModificationDateRangeQuery(Calendar startDate, Calendar endDate)
    {
        Assert.notNull(startDate);
        this.startDate = startDate;
        Assert.notNull(endDate);
        this.endDate = endDate;
    }

    public Object accept(ModificationDateRangeQuery$Visitor visitor)
        throws Visitable$VisitorException
    {
        return visitor.handle(this);
    }

    public Calendar getStartDate()
    {
        return startDate;
    }

    public Calendar getEndDate()
    {
        return endDate;
    }

    @Override
    public String toString()
    {
        // Each Calendar is rendered by its own toString, and the output closes with a brace.
        return labels[1] + startDate + labels[0] + endDate + '}';
    }

	// XOR-deobfuscation of string literals
	private static char[] toChars(String s) {
		// Only a one-character input is altered, XORed with the key decode uses at index 4 mod 5.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 'S';
		}
		return chars;
	}

	/**
	 * XORs chars in place with a key picked by index mod 5, e.g. index 8 uses the index 3 key, and
	 * returns the interned string.
	 */
	private static String decode(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			switch (i % 5) {
				case 0:
					chars[i] ^= 'Z';
					break;
				case 1:
					chars[i] ^= 'G';
					break;
				case 2:
					chars[i] ^= '>';
					break;
				case 3:
					chars[i] ^= 'M';
					break;
				default:
					chars[i] ^= 'S';
			}
		}
		return new String(chars).intern();
	}
}
