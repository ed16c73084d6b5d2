/*
 * Holds the map from name to NamedEntry counter that the Top* metrics delegate their counting,
 * listing and lookup to. incrementEntry creates an entry at zero the first time a name is seen and
 * then bumps it. getKeys returns the names sorted by DescendingComparator, while getEntries and
 * setEntries move the raw entries out and in. A base built from a given map works on that map
 * directly; the copy constructor instead builds its map from CollectionTools.copy of another
 * base's entries.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopMetricsBase {

    /**
     * Keyed by NamedEntry.getName, as setEntries shows; an entry put under an existing name
     * replaces the earlier one.
     */
    private Map<String, NamedEntry> entries;

    // Loops stop after their first pass when this is non-zero.
    public static int loopGuard;

    /**
     * Message prefix for the assertion in getValue, which appends the missing key.
     */
    private static final String label = decodeString(toXorChars(""));

    /**
     * Stores the reference as given, so changes made through this base are seen by any other
     * holder of the same map.
     */
    public TopMetricsBase(Map<String, NamedEntry> entries) {
        this.entries = entries;
    }

    public TopMetricsBase() {
        this(new HashMap<String, NamedEntry>());
    }

    public TopMetricsBase(TopMetricsBase base) {
        this(CollectionTools.copy(base.entries));
    }

    /**
     * Returns entries in the map's iteration order, not sorted; the array is sized to the
     * collection so toArray can fill it.
     */
    public NamedEntry[] getEntries() {
        Collection<NamedEntry> values = entries.values();
        return values.toArray(new NamedEntry[values.size()]);
    }

    /**
     * Clears before refilling, so afterwards only the given entries remain; when two entries share
     * a name, the later one wins.
     */
    public void setEntries(NamedEntry[] entries) {
        int guard = loopGuard;

        this.entries.clear();
        for (NamedEntry entry : entries) {
            this.entries.put(entry.getName(), entry);
            if (guard != 0) break;
        }
    }

    public void reset() {
        entries.clear();
    }

    /**
     * Sorts the list from Algorithms.copy rather than the map's own entry set, then keeps only the
     * keys in the order DescendingComparator gives.
     */
    public String[] getKeys() {
        int guard = loopGuard;

        List<Map.Entry<String, NamedEntry>> rawEntries = Algorithms.copy(entries.entrySet());
        Collections.sort(rawEntries, new DescendingComparator());

        String[] keys = new String[rawEntries.size()];
        for (int i = 0; i < rawEntries.size(); i++) {
            keys[i] = rawEntries.get(i).getKey();
            if (guard != 0) break;
        }
        return keys;
    }

    /**
     * Checks presence with Assert.isTrue before the lookup, passing label plus key as the message.
     */
    public long getValue(String key) {
        Assert.isTrue(entries.containsKey(key), label + key);
        return entries.get(key).getValue();
    }

    /**
     * An unknown key gets a stored zero entry, so a lookup also adds the key: after getEntry("a"),
     * getKeys includes "a" with value 0.
     */
    public NamedEntry getEntry(String key) {
        NamedEntry entry = entries.get(key);
        if (entry == null) {
            entry = new NamedEntry(key, 0L);
            entries.put(key, entry);
        }
        return entry;
    }

    /**
     * Goes through getEntry, so the first increment of a new key takes it from 0 to 1.
     */
    public void incrementEntry(String key) {
        getEntry(key).increment();
    }

    /**
     * Only a one-char input is XORed with 83 here; decodeString then applies the cycling key.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 83);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int n = chars.length;
        int len = n;

        for (int i = 0; i < len; i++) {
            chars[i] = (char) (chars[i] ^ getDecodeChar(i));
        }
        return new String(chars).intern();
    }

    /**
     * Index modulo 5 picks the key, e.g. index 3 gives key 57 and index 8 gives 8 % 5 = 3 and key
     * 57 again.
     */
    private static char getDecodeChar(int index) {
        int i = index % 5;
        int key;
        if (i == 0) {
            key = 68;
        } else if (i == 1) {
            key = 114;
        } else if (i == 2) {
            key = 2;
        } else if (i == 3) {
            key = 57;
        } else {
            key = 83;
        }
        return (char) key;
    }
}
