/*
 * Pairs a non-null Calendar with a non-null Predicate as a leaf query. Visitors receive it through
 * accept and read both parts via the getters. The Calendar is kept by reference, so changing it
 * after construction changes the query.
 */
package com.elrorio.inet.mft.subsystems.searching.queries;

import com.elrorio.inet.mft.MftVisitable;
import com.elrorio.util.Assert;
import com.elrorio.util.Visitable$VisitorException;

import java.util.Calendar;

public class ModificationDateQuery implements MftVisitable <ModificationDateQuery$Visitor>
{

    private final Calendar value;
    private final Predicate predicate;
    /**
     * Decoded once when the class loads; toString puts index 1 before the date and index 0 before
     * the predicate.
     */
    private static final String[] labels = new String[]{decode(toChars("")), decode(toChars(""))};

    public ModificationDateQuery(Calendar value, Predicate predicate)
    {
        // Each argument is checked before it is assigned, so a null argument fails before the
        // object is built.
        Assert.notNull(value);
        this.value = value;
        Assert.notNull(predicate);
        this.predicate = predicate;
    }

    public Object accept(ModificationDateQuery$Visitor visitor)
        throws Visitable$VisitorException
    {
        return visitor.handle(this);
    }

    public Calendar getValue()
    {
        return value;
    }

    public Predicate getPredicate()
    {
        return predicate;
    }

    @Override
    public String toString()
    {
        // The concatenation calls Calendar.toString and the predicate's toString, then closes with
        // a brace.
        return labels[1] + value + labels[0] + predicate + '}';
    }

	// XOR-deobfuscation of string literals
	private static char[] toChars(String s) {
		// A single-character input is XORed with the key decode uses at index 4 mod 5; other
		// lengths pass through.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 'x';
		}
		return chars;
	}

	/**
	 * Keys repeat every five positions, so index 5 reuses the index 0 key; chars are changed in
	 * place before interning.
	 */
	private static String decode(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			switch (i % 5) {
				case 0:
					chars[i] ^= 'd';
					break;
				case 1:
					chars[i] ^= 'A';
					break;
				case 2:
					chars[i] ^= 'T';
					break;
				case 3:
					chars[i] ^= 'W';
					break;
				default:
					chars[i] ^= 'x';
			}
		}
		return new String(chars).intern();
	}
}
