/*
 * Decodes a stream into a string using one fixed charset, either given to the constructor or
 * resolved by name from a constant. The text is read through a buffered InputStreamReader by
 * IOTools.readFile, and any Throwable is wrapped in ContentProvider$ProviderException.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene.providers;

import com.elrorio.inet.mft.subsystems.searching.lucene.ContentProvider;
import com.elrorio.inet.mft.subsystems.searching.lucene.ContentProvider$ProviderException;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class TextContentProvider implements ContentProvider {

    private final Charset charset;
    private static final String charsetName = decodeString(decodeChars(""));

    public TextContentProvider(Charset charset) {
        // A null charset is rejected at construction, so getContent never creates a reader without
        // a charset.
        Assert.notNull(charset);
        this.charset = charset;
    }

    public TextContentProvider() {
        // Charset.forName throws at construction if the name is not supported by the runtime.
        this(Charset.forName(charsetName));
    }

    public String getContent(InputStream stream) throws ContentProvider$ProviderException {
        try {
            // InputStreamReader replaces malformed byte sequences rather than failing, so wrongly
            // encoded input still yields text.
            return IOTools.readFile(new BufferedReader(new InputStreamReader(stream, charset)));
        } catch (Throwable e) {
            throw new ContentProvider$ProviderException(e);
        }
    }

    private static char[] decodeChars(String s) {
	final int length = s.length();
	char[] chars = s.toCharArray();
	if (length == 1) {
		chars[0] ^= 0x7;
	}
	return chars;
}
	
// Decodes an obfuscated string constant with a repeating five-value XOR key.
private static String decodeString(char[] s) {
	final int length = s.length;
	// Each character is XORed with a key chosen by its position modulo 5; position 4 keeps the
	// starting key 7.
	for (int i = 0, l = length; i < l; i++) {
		int key = 7;
		switch (i % 5) {
		case 0:
			key = 86;
				break;
		case 1:
			key = 96;
				break;
		case 2:
			key = 80;
				break;
		case 3:
			key = 123;
				break;
		}
		s[i] ^= key;
	}
	return new String(s).intern();
}
}
