package com.elrorio.inet.mft.datastore;

public interface DirectoryConfig {

    void setDirectory(String directory);
}
