package com.elrorio.inet.mft.datastore;

import java.util.HashMap;
import java.util.Map;

public final class HashEntryIndex implements EntryIndex {

    private final Map<Object, Object> entries = new HashMap<Object, Object>();

    public Object get(Object key) {
        return entries.get(key);
    }

    public Object put(Object key, Object value) {
        return entries.put(key, value);
    }

    public Object remove(Object key) {
        return entries.remove(key);
    }

    public int size() {
        return entries.size();
    }

    public Object[] values() {
        return entries.values().toArray();
    }
}
