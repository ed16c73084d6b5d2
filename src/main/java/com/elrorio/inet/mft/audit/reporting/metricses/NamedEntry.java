/*
 * Pairs a name with a long count and orders entries by the count alone; the Top metrics hand these
 * out from getEntries. Both constructors go through setName, so the name is checked against null
 * on every path that sets it. increment adds one to the count, and toString joins name and value
 * between two fixed strings built in the static initializer.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.Assert;

public class NamedEntry implements Comparable {
    private String name;
    private long value;
    private static final String[] text;

    public NamedEntry() {
        // Starts with an empty name and a zero count, going through the same setters as the
        // two-argument constructor.
        this("", 0L);
    }

    public NamedEntry(String name, long value) {
        setName(name);
        setValue(value);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public void increment() {
        // A long count wraps to a negative value only after Long.MAX_VALUE increments.
        ++value;
    }

    public int compareTo(Object obj) {
        // A non-NamedEntry argument fails this cast with ClassCastException.
        NamedEntry entry = (NamedEntry) obj;
        // Only the counts are compared, so entries with different names but equal values give 0;
        // for example, values 3 and 7 give -1, and 7 and 3 give 1.
        return value < entry.value ? -1 : value == entry.value ? 0 : 1;
    }

    @Override
    public String toString() {
        // text[1] goes before the name and text[0] after the closing quote, the reverse of their
        // order in the array.
        return text[1] + name + '\'' + text[0] + value + '}';
    }

    static {
        // Both strings are built once at class initialization, in array order.
        text = new String[]{xorToString(toXorChars(""))
            , xorToString(toXorChars(""))};
    }

    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 108;
        }
        return chars;
    }

    // XORs each character with a position-dependent key.
    private static String xorToString(char[] chars) {
        char[] xorhar = chars;
        int i = 0;
        while (xorhar.length > i) {
            // Index 2 uses 99, and index 7 uses it again because 7 % 5 is 2.
            xorhar[i] ^= getChar(i);
            i++;
        }
        return new String(xorhar).intern();
    }

    private static int getChar(int i) {
        int integer = 0;
        switch (i % 5) {
            case 0:
                integer = 126;
                break;
            case 1:
                integer = 118;
                break;
            case 2:
                integer = 99;
                break;
            case 3:
                integer = 51;
                break;
            default:
                integer = 108;
                break;
        }
        return integer;
    }
}
