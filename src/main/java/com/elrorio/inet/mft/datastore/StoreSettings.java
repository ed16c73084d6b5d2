package com.elrorio.inet.mft.datastore;

public interface StoreSettings {

    String getDirectory();
}
