package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Key pairs by alias.
 */
public class KeyPairMap {

    private final Map entries = new HashMap();

    public synchronized String[] getAliases() {
        Collection keySet = entries.keySet();

        return (String[]) keySet.toArray(new String[keySet.size()]);
    }

    public synchronized boolean contains(String alias) {
        return entries.containsKey(alias);
    }

    public synchronized KeyPairRecord get(String alias) {
        Assert.isTrue(contains(alias), null);

        return (KeyPairRecord) entries.get(alias);
    }

    public synchronized void set(String alias, KeyPairRecord record) {
        Assert.notNull(alias);
        Assert.notNull(record);
        Assert.isFalse(contains(alias), null);

        entries.put(alias, record);
    }

    public synchronized void remove(String alias) {
        entries.remove(alias);
    }

    public synchronized void clear() {
        entries.clear();
    }
}
