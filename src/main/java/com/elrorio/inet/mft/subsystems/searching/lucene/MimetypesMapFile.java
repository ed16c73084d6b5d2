/*
 * Read-only DataFile that builds a MimetypesFileTypeMap by parsing the stream of a DataSource.
 * readAllowed defers to the source, while writeAllowed always reports false and write always
 * throws. Each read opens a new stream, parses it fully and closes it, converting any parsing
 * failure to IOException.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;

import java.io.IOException;
import java.io.InputStream;

import javax.activation.MimetypesFileTypeMap;

public class MimetypesMapFile implements DataFile<MimetypesFileTypeMap> {

    private static final String writeErrorMessage = decodeString(decodeChars(""));

    private final DataSource source;

    public MimetypesMapFile(DataSource source) {
        Assert.notNull(source);
        this.source = source;
    }

    public boolean writeAllowed() {
        return false;
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    /**
     * Always fails regardless of the argument, which matches writeAllowed returning false.
     */
    public void write(MimetypesFileTypeMap mimetypesFileTypeMap) throws IOException {
        throw new IOException(writeErrorMessage);
    }

    public MimetypesFileTypeMap read() throws IOException {
        // Obtained outside the try, so if opening the stream throws, there is nothing for the
        // finally block to close.
        InputStream stream = source.getInputStream();
        try {
            return new MimetypesFileTypeMap(stream);
        } catch (Exception e) {
            // Exceptions from the map's parser are converted to IOException to match the declared
            // contract.
            throw IOTools.ioException(e);
        } finally {
            // The map constructor has already read the stream by this point, so closing it cannot
            // affect the returned map.
            IOTools.close(stream);
        }
    }

    private static char[] decodeChars(String s) {
	final int length = s.length();
	char[] chars = s.toCharArray();
	if (length == 1) {
		chars[0] ^= 0x7a;
	}
	return chars;
}
	
// Decodes an obfuscated string constant with a repeating five-value XOR key.
private static String decodeString(char[] s) {
	final int length = s.length;
	// Each character is XORed with a key chosen by its position modulo 5; position 4 keeps the
	// starting key 122.
	for (int i = 0, l = length; i < l; i++) {
		int key = 122;
		switch (i % 5) {
		case 0:
			key = 44;
				break;
		case 3:
			key = 32;
				break;
		case 1:
			key = 89;
				break;
		case 2:
			key = 93;
				break;
		}
		s[i] ^= key;
	}
	return new String(s).intern();
}
}
