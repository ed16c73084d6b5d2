package com.elrorio.util.serialization;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An object that writes one data component into an OutputStream.
 */
public interface DataWriter<T> {

    DataWriter<T> write(T data, OutputStream out) throws IOException;

}
