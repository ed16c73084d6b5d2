/*
 * Extracts indexable text from a virtual file by resolving its MIME type from the file name and
 * passing the file's stream to the ContentProvider registered for that type. The type map is
 * restored once in the constructor from a DataFile, and a freshly constructed MimetypesFileTypeMap
 * is used instead when reading is not allowed or fails, with either case logged. getContent
 * asserts supports first, so callers must check supports before asking for content. withProvider
 * adds entries to the same provider map that the constructor received.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene;

import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataFile;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.MimetypesFileTypeMap;

public class MimeContentProvider implements FileContentProvider {

    /**
     * Type that supports treats as unknown: a file resolving to it is never supported, even if a
     * provider is registered under this key.
     */
    private static final String DEFAULT_TYPE = decodeString(decodeChars(""));

    private final MimetypesFileTypeMap mimetypesFileTypeMap;
    /**
     * Keyed by MIME type string and stored as passed in, so withProvider and the constructor's
     * caller work on one shared map.
     */
    private final Map<String, ContentProvider> providers;
    private static final String[] messages;

    static {
        messages = new String[6];
        
        messages[0] = decodeString(decodeChars(""));
        messages[1] = decodeString(decodeChars(""));
        messages[2] = decodeString(decodeChars(""));
        messages[3] = decodeString(decodeChars(""));
        messages[4] = decodeString(decodeChars(""));
        messages[5] = decodeString(decodeChars(""));
        
    }

    public MimeContentProvider(DataFile<MimetypesFileTypeMap> mimetypesFile, Map<String, ContentProvider> providers) {
        // The type map is restored before providers is checked, so a null providers argument fails
        // only after the DataFile has been read.
        this.mimetypesFileTypeMap = restoreMimetypesFileTypeMap(mimetypesFile);
        Assert.notNull(providers);
        this.providers = providers;
    }

    public MimeContentProvider(DataFile<MimetypesFileTypeMap> mimetypesFile) {
        this(mimetypesFile, new HashMap<String, ContentProvider>());
    }

    public boolean supports(VfsFile file) {
        String type = getMimeType(file);
        // Both conditions must hold: for example, a type with no registered provider returns false
        // here even when the type map knows it.
        return !DEFAULT_TYPE.equals(type) && providers.containsKey(type);
    }

    public String getContent(VfsFile file) throws FileContentProvider$ProviderException {
        // The assertion resolves the MIME type once, and the lookup below resolves it again; both
        // give the same type unless the provider map or file name changes in between.
        Assert.isTrue(supports(file), messages[2] + file.getPath());
        InputStream stream = null;
        try {
            // Opens at offset 0 so the provider receives the whole file.
            stream = file.getInputStream(0L);
            return providers.get(getMimeType(file)).getContent(stream);
        } catch (Exception e) {
            throw new FileContentProvider$ProviderException(e);
        } finally {
            // The stream is closed on success and failure alike; it is still null here if
            // getInputStream threw.
            IOTools.close(stream);
        }
    }

    /**
     * Replaces any provider already registered for the same type and returns this so registrations
     * can be chained.
     */
    public MimeContentProvider withProvider(String mimetype, ContentProvider provider) {
        providers.put(mimetype, provider);
        return this;
    }

    public String toString() {
        return messages[5] +
                mimetypesFileTypeMap +
                messages[4] +
                providers +
                '}';
    }

    private String getMimeType(VfsFile file) {
        // The type comes from the file name alone; file content is never inspected.
        return mimetypesFileTypeMap.getContentType(file.getName());
    }

    private MimetypesFileTypeMap restoreMimetypesFileTypeMap(DataFile<MimetypesFileTypeMap> mimetypesFile) {
        // A DataFile that disallows reading is not read at all; this is logged at INFO rather than
        // treated as an error.
        if (mimetypesFile.readAllowed()) {
            try {
                return mimetypesFile.read();
            } catch (Exception e) {
                logRestoringMapError(e);
            }
        } else {
            logDataNotAvailable();
        }
        // Reached after either logged path, so the constructor always gets a map even when the
        // stored one cannot be used.
        return new MimetypesFileTypeMap();
    }

    private void logDataNotAvailable() {
        Logger.getLogger(messages[1]).log(Level.INFO, messages[3]);
    }

    private void logRestoringMapError(Exception e) {
        Logger.getLogger(messages[1]).log(Level.WARNING, messages[0], e);
    }

    /**
     * Only a one-character string is changed here, by a fixed XOR; longer strings pass through
     * unchanged for decodeString.
     */
    private static char[] decodeChars(String s) {
	final int length = s.length();
	char[] chars = s.toCharArray();
	if (length == 1) {
		chars[0] ^= 0x46;
	}
	return chars;
    }
	
    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char[] s) {
	final int length = s.length;
	// The key depends on the position modulo 5: position 7 gives 7 % 5 = 2 and key 65, while
	// position 4 matches no case and keeps the starting value 70.
	for (int i = 0, l = length; i < l; i++) {
		int key = 70;
		switch (i % 5) {
		case 0:
			key = 48;
				break;
		case 1:
		case 3:
			key = 8;
				break;
		case 2:
			key = 65;
				break;
		}
		s[i] ^= key;
	}
	return new String(s).intern();
    }

}
