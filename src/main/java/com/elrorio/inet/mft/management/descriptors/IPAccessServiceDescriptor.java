/*
 * Carries the IP access rules for a service and falls back to a built-in pair of rules while none
 * have been set. Four strings are produced once at class load: three feed the default rules and
 * one is the toString description.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;

public class IPAccessServiceDescriptor implements ServiceDescriptor {

    /**
     * Null only after the no-arg constructor, because setRules asserts a non-null array.
     */
    private IPAccessRule rules[];
    private static final String strings[] = {
        decodeString(toXorChars("")), decodeString(toXorChars("")),
        decodeString(toXorChars("")), decodeString(toXorChars(""))
    };

    public IPAccessServiceDescriptor(IPAccessRule rules[]) {
        setRules(rules);
    }

    public IPAccessServiceDescriptor() {
    }

    /**
     * While rules is null this builds a new two-rule array on every call, so a caller may alter
     * that result without effect here; once rules are set, the stored array itself is returned and
     * changes to its elements reach this descriptor.
     */
    public IPAccessRule[] getRules() {
        return rules == null ? (new IPAccessRule[] {
            new IPAccessRule(strings[1], strings[0], true), new IPAccessRule(strings[2], strings[0], true)
        }) : rules;
    }

    public void setRules(IPAccessRule rules[]) {
        Assert.notNull(rules);
        this.rules = rules;
    }

    @Override
    public String toString() {
        return strings[3];
    }

    /**
     * A one-character input is XORed with the constant that decodeString also uses at positions
     * where i % 5 is 4; other lengths pass through unchanged.
     */
    private static char[] toXorChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 123;
        return chars;
    }

    /**
     * Same position-keyed XOR as the sibling descriptors, cycling through this class's own five
     * keys, applied in place and interned.
     */
    private static String decodeString(char as[])
    {
        int len = as.length;
        char arr[] = as;
        for(int i = 0; i < len; i++)
        {
            char temp[] = arr;
            int index = i;
            char ctmp = temp[index];
            int key;
            switch(i % 5)
            {
            case 0:
                key = 49;
                break;

            case 1:
                key = 50;
                break;

            case 2:
                key = 11;
                break;

            case 3:
                key = 90;
                break;

            default:
                key = 123;
                break;
            }
            temp[index] = (char)(ctmp ^ key);
        }

        return (new String(arr)).intern();
    }
}
