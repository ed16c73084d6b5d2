/*
 * Immutable index key naming one group within a domain. Domain and group each pass through
 * Assert.notNull before being stored, and accept hands the key to a GroupKey$Handler and returns
 * its result. toString joins two static labels with the quoted domain and group. Both labels are
 * built once at class initialisation by running each literal through toXorCharArray and then
 * decodeString.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Assert;
import com.elrorio.util.Visitable$VisitorException;

/**
 * Index key which used to uniquely identify group of particular domain.
 */
public class GroupKey implements IndexKey<GroupKey$Handler> {

    private final String domain;
    private final String group;


    public GroupKey(String domain, String group) {
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(group);
        this.group = group;
    }

    /**
     * Call appropriate method in visitor
     */
    public Object accept(GroupKey$Handler visitor) throws Visitable$VisitorException {
        return visitor.visit(this);
    }

    /**
     * @return the group's domain
     */
    public String getDomain() {
        return domain;
    }

    /**
     * @return the group name
     */
    public String getGroup() {
        return group;
    }

    /**
     * @return key data representation
     */
    @Override
    public String toString() {
        // Output order is label 0, domain, quote, label 1, group, quote, closing brace.
        return labels[0] +
                domain +
                '\'' +
                labels[1] +
                group +
                '\'' +
                '}';
    }

    // XOR decoding of the embedded strings
    private static final String[] labels = new String[] {decodeString(toXorCharArray("")), decodeString(toXorCharArray(""))};

    private static char[] toXorCharArray(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is XORed with 0x11 here; decodeString adds 0x55 at index 0, a
        // net XOR of 0x44.
        if(chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x11);
        }

        return chars;
    }


    private static String decodeString(final char[] chars) {
        final int len = (chars.length);
        for(int i=0;i<len;i++) {
            char c = chars[i];
            // The key is picked by index modulo 5, so index 9 gives 4 and thus the same 0x11 key
            // used for single characters.
            switch(i % 5) {
                case 0: {
                    chars[i] = (char)(c ^ 0x55);
                    break;
                }
                case 1: {
                    chars[i] = (char)(c ^ 0x2F);
                    break;
                }
                case 2: {
                    chars[i] = (char)(c ^ 0x6F);
                    break;
                }
                case 3: {
                    chars[i] = (char)(c ^ 0x4B);
                    break;
                }
                default: {
                    chars[i] = (char)(c ^ 0x11);
                    break;
                }
            }
            ;
        }
        return new String(chars).intern();
    }
}
