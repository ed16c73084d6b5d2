package com.elrorio.util.serialization;

import java.io.IOException;

/**
 * An object that can read and write application data from/into a streaming
 * source.
 */
public interface DataFile<T> {
    boolean writeAllowed();

    boolean readAllowed();

    void write(T data) throws IOException;

    T read() throws IOException;

}
