/*
 * Holds certificate records keyed by alias, and every access to the map happens under the instance
 * lock. Aliases are unique: set refuses an alias already present, so replacing a record means
 * calling remove first.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.security.cert.Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("JavaDoc")
public class CertificateMap {

    /**
     * Raw map from alias string to CertificateRecord; the casts in getAliases and get depend on
     * set being the only method that adds entries.
     */
    private final Map entries = new HashMap();

    public synchronized String[] getAliases() {
        Collection collection = entries.keySet();
        // Returns a new array, so later changes to the map do not affect it; the order follows the
        // HashMap's iteration.
        return (String[])collection.toArray(new String[collection.size()]);
    }

    public synchronized boolean contains(String alias) {
        return entries.containsKey(alias);
    }

    public synchronized CertificateRecord get(String alias) {
        // Fails the assertion for an unknown alias instead of returning null.
        Assert.isTrue(contains(alias), strings[1]);
        return (CertificateRecord)entries.get(alias);
    }

    public synchronized void set(String alias, CertificateRecord record) {
        Assert.notNull(alias);
        Assert.notNull(record);
        Assert.isFalse(contains(alias), strings[0]);
        entries.put(alias, record);
    }

    public synchronized void remove(String alias) {
        entries.remove(alias);
    }

    public synchronized void clear() {
        entries.clear();
    }

    /**
     * Not synchronized as a whole: it snapshots the aliases, then fetches each record with a
     * separate locked call.
     */
    public Certificate[] getCertificates() {
        String[] aliases = getAliases();
        Certificate[] certificates = new Certificate[aliases.length];
        for (int i = 0; i < certificates.length; i++) {
            certificates[i] = get(aliases[i]).getCertificate();
        }
        return certificates;
    }
    private static final String[] strings = new String[] {decodeChars(stringToChars("")), decodeChars(stringToChars(""))};

    private static char[] stringToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x11);
        return chars;
    }

    private static String decodeChars(char[] array) {
        char[] arr = array;
        for (int k = 0, l = arr.length; k < l; k++)
            arr[k] = (char)(arr[k] ^ (k % 5 == 0 ? 0x3d : (k % 5 == 1 ? 0x3d : (k % 5 == 2 ? 0x22 : (k % 5 == 3 ? 0x5a : 0x11)))));
        return new String(arr).intern();
    }
}
