package com.elrorio.util.serialization;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class DataCodecTools {

    /**
     * Reads one data component, or returns null if the stream ends first.
     */
    public static <T> T read(DataReader<T> reader, InputStream in) throws IOException {
        try {
            return reader.read(in);
        }
        catch (EOFException e) {
            return null;
        }
    }

    private DataCodecTools() {}

}
