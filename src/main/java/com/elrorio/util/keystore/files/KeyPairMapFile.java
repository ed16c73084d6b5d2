/*
 * Stores and loads a KeyPairMap through a DataSource, with KeyPairMapAssembler doing the encoding.
 * Every call gets a new stream from the source and closes it in finally, so a failed read or write
 * still releases it. The allow checks are answered by the source, and copy rebinds the same format
 * to a different source.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.KeyPairMapAssembler;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class KeyPairMapFile implements DataSourceFile<KeyPairMap> {

    private final DataSource source;

    public KeyPairMapFile(DataSource source) {
        Assert.notNull(source);
        this.source = source;
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(KeyPairMap map) throws IOException {
        OutputStream out = source.getOutputStream();
        try {
            KeyPairMapAssembler.write(map, out);
        } finally {
            IOTools.close(out);
        }
    }

    public KeyPairMap read() throws IOException {
        InputStream in = source.getInputStream();
        try {
            return KeyPairMapAssembler.read(in);
        } finally {
            IOTools.close(in);
        }
    }

    public DataSourceFile<KeyPairMap> copy(DataSource source) {
        return new KeyPairMapFile(source);
    }

    @Override
    public String toString() {
        // Prints the prefix, the source's toString, and a closing brace.
        return toStringPrefix + source + '}';
    }

    private static final int xorMasks[] = {67, 43, 126, 94, 108};

    private static final String toStringPrefix = xorDecode(toKeyedChars(""));

    /**
     * Changes the input only when it is exactly one character long, XORing it with a fixed
     * character.
     */
    private static char[] toKeyedChars(String s) {
        char[] keyedChars = s.toCharArray();

        if (keyedChars.length == 1) {
            keyedChars[0] = (char) (keyedChars[0] ^ 'l');
        }

        return keyedChars;
    }

    /**
     * Applies the five masks cyclically by index and returns an interned string. It is used only
     * to build toStringPrefix at class load.
     */
    private static String xorDecode(char[] string) {
        final int length = string.length;

        for (int i = 0; length > i; i++) {
            string[i] = (char) (string[i] ^ xorMasks[i % 5]);
        }

        return new String(string).intern();
    }
}
