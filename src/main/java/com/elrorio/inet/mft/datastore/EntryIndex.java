package com.elrorio.inet.mft.datastore;

public interface EntryIndex {

    Object get(Object key);

    Object put(Object key, Object value);

    Object remove(Object key);

    int size();

    Object[] values();
}
