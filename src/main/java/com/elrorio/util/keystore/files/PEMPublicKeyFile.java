/*
 * Reads and writes a PublicKey as PEM-style text through a DataSource. write emits messages[1],
 * the Base64 text of the key's encoded bytes, then messages[0]. read scans lines for one
 * containing messages[4], collects trimmed lines up to one containing messages[6], Base64-decodes
 * them, and offers the bytes to each DataReader in order until one succeeds. Two static counters
 * owned by other classes, KeyStoreFile.stopAfterFailure and AbstractEvent.stateCounter, are read
 * and updated here. They change how many body lines read keeps and how many readers it tries.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.DataReader;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.PublicKey;
import java.util.Arrays;

/**
 * An implementation of {@link com.elrorio.util.serialization.DataSourceFile} that
 * allows reading and writing of PEM encoded public key files.
 */
@SuppressWarnings("JavaDoc")
public class PEMPublicKeyFile implements DataSourceFile<PublicKey> {

    //~ Instance fields ------------------------------------------------------------------------------------------------------------------------

    private final DataSource source;
    /**
     * This array gives the order in which the decoded bytes are offered. It is shared unchanged
     * with instances made by copy.
     */
    private final DataReader<PublicKey>[] readers;

    //~ Constructors ---------------------------------------------------------------------------------------------------------------------------

    /**
     * Creates a new <code>PEMPublicKeyFile</code> instance.
     *
     * @param readers zero or more readers that will be used (in order) to read the public key
     *                from the specified source.
     * @param source  the source from which the key will be loaded or written.
     */
    public PEMPublicKeyFile(DataSource source, DataReader<PublicKey>... readers) {
        // A null source is rejected. The readers array is not checked, and with no readers every
        // read ends in the IOException built from messages[7].
        Assert.notNull(source);
        this.source = source;
        this.readers = readers;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------------------------------

    /** {@inheritDoc} */
    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    /** {@inheritDoc} */
    public boolean readAllowed() {
        return source.readAllowed();
    }

    /** {@inheritDoc} */
    public void write(PublicKey data) throws IOException {
        // The counter is captured before writing, and the update below stores this captured value
        // plus one. For example, 0 becomes 1, regardless of any change made in between.
        int failureFlag = KeyStoreFile.stopAfterFailure;
        BufferedWriter fw = new BufferedWriter(new OutputStreamWriter(source.getOutputStream()));

        try {
            fw.write(messages[1]);
            fw.newLine();
            fw.write(Base64Format.formatData(data.getEncoded()));
            fw.newLine();
            fw.write(messages[0]);
            fw.newLine();
        } finally {
            IOTools.close(fw);
        }
        // This update is reached only if writing and closing finished without an exception. A
        // failed write leaves both counters untouched.
        if (AbstractEvent.stateCounter != 0) {
            failureFlag++;
            KeyStoreFile.stopAfterFailure = failureFlag;
        }
    }

    /**
     * {@inheritDoc}
     */
    public PublicKey read() throws IOException {
        // This snapshot decides, for the whole call, whether body collection stops after one line.
        int failureFlag = KeyStoreFile.stopAfterFailure;
        BufferedReader fr = new BufferedReader(new InputStreamReader(source.getInputStream()));
        try {
            String line;
            while ((line = fr.readLine()) != null) {

                // indexOf matches the marker anywhere in a line, so leading text on that line is
                // tolerated. Every line before it is skipped.
                if (line.indexOf(messages[4]) != -1) {

                    StringBuffer decodedData = new StringBuffer();
                    // Collection ends at the line containing messages[6] or at end of input. A
                    // missing end line still lets the collected text be decoded.
                    while ((line = fr.readLine()) != null) {
                        if (line.indexOf(messages[6]) != -1) break;
                        decodedData.append(line.trim());
                        // When the snapshot is nonzero, only the first body line is kept and
                        // stateCounter is incremented. For example, with three body lines only the
                        // first is decoded.
                        if (failureFlag != 0) {
                            AbstractEvent.stateCounter++;
                            break;
                        }
                    }
                    // The decoded bytes are parsed before returning, and the finally block then
                    // closes the input.
                    return read(Base64Format.parseData(decodedData.toString()));
                }
            }
        } finally {
            IOTools.close(fr);
        }

        // Reached only when no line contains messages[4].
        throw new IOException(messages[5]);
    }

    /** {@inheritDoc} */
    public DataSourceFile<PublicKey> copy(DataSource newSource) {
        return new PEMPublicKeyFile(newSource, readers);
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return messages[2] + source + messages[3] + Arrays.asList(readers) + '}';
    }

    /**
     * Each reader receives a new ByteArrayInputStream over the same bytes, so every attempt starts
     * from the first byte.
     */
    private PublicKey read(byte data[]) throws IOException {
        for (DataReader<PublicKey> reader : readers) {
            try {
                return reader.read(new ByteArrayInputStream(data));
            } catch (Exception ignore) {
                // ignore and try the next reader
                if (KeyStoreFile.stopAfterFailure != 0) break;
            }
        }

        throw new IOException(messages[7]);
    }

    /**
     * Only a one-character input gets this extra XOR, applied before the positional masks in
     * decodeStrings.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x42;
        }
        return chars;
    }

    /**
     * The mask depends on the position modulo 5, so it cycles every five characters.
     */
    private static String decodeStrings(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 0x13);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 0x23);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 0x59);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 0x4a);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 0x42);
                    break;
            }
        }
        return new String(chars).intern();
    }

    /**
     * There are eight entries built at class load. read and write use indices 0, 1, 4, 5 and 6,
     * read(byte[]) uses 7, and toString uses 2 and 3.
     */
    private static final String[] messages = {
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars(""))
    };
}
