/*
 * Pairs a long size with a non-null Predicate as a leaf query, handed to visitors through accept,
 * which read both parts via the getters.
 */
package com.elrorio.inet.mft.subsystems.searching.queries;

import com.elrorio.inet.mft.MftVisitable;
import com.elrorio.util.Assert;
import com.elrorio.util.Visitable$VisitorException;

public class SizeQuery implements MftVisitable <SizeQuery$Visitor>
{

    /**
     * Primitive, so no null check is needed; any long, including zero or a negative number, is
     * accepted.
     */
    private final long value;
    private final Predicate predicate;
    public static boolean enabled = false;
    /**
     * Unlike in the date queries, toString uses index 0 before the value and index 1 before the
     * predicate.
     */
    private static final String[] labels = new String[]{decode(toChars("")), decode(toChars(""))};

    public SizeQuery(long value, Predicate predicate)
    {
        this.value = value;
        Assert.notNull(predicate);
        this.predicate = predicate;
    }

    public Object accept(SizeQuery$Visitor visitor)
        throws Visitable$VisitorException
    {
        return visitor.handle(this);
    }

    public long getValue()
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
        return labels[0] + value + labels[1] + predicate + '}';
    }

	// XOR-deobfuscation of string literals
	private static char[] toChars(String s) {
		// Only a single-character input is changed, XORed with the key decode uses at index 4 mod
		// 5.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 'y';
		}
		return chars;
	}

	/**
	 * Rotates five XOR keys by index mod 5, e.g. index 5 reuses the index 0 key, altering the
	 * array in place before interning.
	 */
	private static String decode(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			switch (i % 5) {
				case 0:
					chars[i] ^= '\005';
					break;
				case 1:
					chars[i] ^= 'O';
					break;
				case 2:
					chars[i] ^= 'T';
					break;
				case 3:
					chars[i] ^= '/';
					break;
				default:
					chars[i] ^= 'y';
			}
		}
		return new String(chars).intern();
	}
}
