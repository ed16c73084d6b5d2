package com.elrorio.util.serialization;

import java.io.IOException;
import java.io.InputStream;

/**
 * An object that reads one data component from an InputStream.
 */
public interface DataReader<T> {

    T read(InputStream in) throws IOException;

}
