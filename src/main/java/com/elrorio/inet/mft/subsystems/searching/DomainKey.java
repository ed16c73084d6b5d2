/*
 * Immutable index key naming a whole domain. The constructor checks the domain with Assert.notNull
 * before storing it, and accept dispatches to a DomainKey$Handler and returns its result. toString
 * wraps the domain between one static label and a quote plus closing brace. That label is built
 * once at class initialisation through toXorCharArray and decodeString.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Assert;
import com.elrorio.util.Visitable$VisitorException;

public class DomainKey implements IndexKey<DomainKey$Handler> {

    private final String domain;

    public DomainKey(String domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    /**
     * Calls appropriate method in visitor
     */
    public Object accept(DomainKey$Handler visitor) throws Visitable$VisitorException {
        return visitor.visit(this);
    }

    /**
     * @return the domain
     */
    public String getDomain() {
        return domain;
    }

    /**
     * @return key data representation
     */
    @Override
    public String toString() {
        return label +
                domain +
                '\'' +
                '}';
    }

    // XOR decoding of the embedded string
    private static final String label = decodeString(toXorCharArray(""));

    private static char[] toXorCharArray(String s) {
        char[] chars = s.toCharArray();
        // A one-character input gets XOR 0x69 here and 0x64 in decodeString, a net XOR of 0x0D.
        if(chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x69);
        }

        return chars;
    }

    private static String decodeString(final char[] chars) {
        final int len = (chars.length);
        for(int i=0;i<len;i++) {
            char c = chars[i];
            // Each char is XORed with a key picked by index modulo 5, so index 8 gives 3 and key
            // 0x27.
            switch(i % 5) {
                case 0: {
                    chars[i] = (char)(c ^ 0x64);
                    break;
                }
                case 1: {
                    chars[i] = (char)(c ^ 0x50);
                    break;
                }
                case 2: {
                    chars[i] = (char)(c ^ 0x54);
                    break;
                }
                case 3: {
                    chars[i] = (char)(c ^ 0x27);
                    break;
                }
                default: {
                    chars[i] = (char)(c ^ 0x69);
                    break;
                }
            }
            ;
        }
        return new String(chars).intern();
    }
}
