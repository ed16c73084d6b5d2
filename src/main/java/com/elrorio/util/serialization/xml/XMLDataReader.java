/*
 * Reads one object from an XML stream in java.beans.XMLEncoder format and returns it as T,
 * rethrowing any decoding exception as an IOException built by IOTools.
 */
package com.elrorio.util.serialization.xml;

import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataReader;

import java.beans.XMLDecoder;
import java.io.IOException;
import java.io.InputStream;

public class XMLDataReader<T> implements DataReader<T> {

    public T read(InputStream input) throws IOException {
        try {
            // The cast is unchecked because of erasure, so a wrong type fails only where the
            // caller uses the result.
            return (T) new XMLDecoder(input).readObject();
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }
}
