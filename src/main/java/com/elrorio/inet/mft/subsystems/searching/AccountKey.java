/*
 * Immutable index key naming one account within a domain. The constructor runs both values through
 * Assert.notNull before storing them. accept hands the key to an AccountKey$Handler and returns
 * that handler's result. toString joins two static labels with the quoted domain and account, and
 * those labels are built once at class initialisation by feeding each literal through
 * toXorCharArray and then decodeString.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Assert;
import com.elrorio.util.Visitable$VisitorException;

/**
 * Index key which used to uniquely identify account of particular domain.
 */
public class AccountKey implements IndexKey<AccountKey$Handler> {

    private final String domain;
    private final String account;


    public AccountKey(String domain, String account) {
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(account);
        this.account = account;
    }

    /**
     * Calls appropriate method in visitor
     */
    public Object accept(AccountKey$Handler visitor) throws Visitable$VisitorException {
        return visitor.visit(this);
    }

    /**
     * @return the account's domain
     */
    public String getDomain() {
        return domain;
    }

    /**
     * @return the account name
     */
    public String getAccount() {
        return account;
    }

    /**
     * @return key data representation
     */
    @Override
    public String toString() {
        // Output order is label 0, domain, quote, label 1, account, quote, closing brace.
        return labels[0] +
                domain +
                '\'' +
                labels[1] +
                account +
                '\'' +
                '}';
    }

    // XOR decoding of the embedded strings
    private static final String[] labels = new String[] {decodeString(toXorCharArray("")), decodeString(toXorCharArray(""))};

    private static char[] toXorCharArray(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is XORed with 0x4F here; with decodeString's 0x41 at index 0,
        // that character ends up XORed with 0x0E overall.
        if(chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x4F);
        }

        return chars;
    }

    private static String decodeString(final char[] chars) {
        final int len = (chars.length);
        for(int i=0;i<len;i++) {
            char c = chars[i];
            // The key is chosen by position modulo 5, so index 6 gives 1 and key 0x7A. The char
            // array is rewritten in place before it is copied into the interned String.
            switch(i % 5) {
                case 0: {
                    chars[i] = (char)(c ^ 0x41);
                    break;
                }
                case 1: {
                    chars[i] = (char)(c ^ 0x7A);
                    break;
                }
                case 2: {
                    chars[i] = (char)(c ^ 0x49);
                    break;
                }
                case 3: {
                    chars[i] = (char)(c ^ 0x6B);
                    break;
                }
                default: {
                    chars[i] = (char)(c ^ 0x4F);
                    break;
                }
            }
            ;
        }
        return new String(chars).intern();
    }
}
