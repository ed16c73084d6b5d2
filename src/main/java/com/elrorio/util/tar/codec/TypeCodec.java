/*
 * Reads and writes a single character as one byte. write keeps only the low 8 bits of the char,
 * and read turns the value from IOTools.read(is) back into a char.
 */
package com.elrorio.util.tar.codec;

import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataCodec;
import com.elrorio.util.serialization.DataWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TypeCodec implements DataCodec<Character> {

    @Override
    public DataWriter<Character> write(Character data, OutputStream os) throws IOException {
        os.write((byte) data.charValue());
        return this;
    }

    @Override
    public Character read(InputStream is) throws IOException {
        return (char) IOTools.read(is);
    }
}
