/*
 * Maps a DocumentViewerConfiguration onto a properties file in a subdirectory of the given
 * location, using four keys: proxy host, proxy port, customer id and license key. write reads the
 * existing properties first and overwrites only those keys, so other entries survive. read parses
 * the four values back and records the file's modification time, which isModified compares against
 * the file's current one.
 */
package com.elrorio.inet.mft.subsystems.docviewer;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.PropertiesFile;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class ConfigurationFile implements DataFile<DocumentViewerConfiguration> {

    private final File sourceFile;
    private final DataFile<Properties> base;
    /**
     * Zero until the first read. If the file does not exist, File.lastModified also returns 0, so
     * isModified reports false in that case.
     */
    private long lastModified;

    public ConfigurationFile(File location){

        // FILENAME and encodedStrings are static fields declared further down, but they are
        // initialized at class loading, before any constructor can run.
        this.sourceFile = new File(location + File.separator + encodedStrings[0] + File.separator + FILENAME);
        this.base = new PropertiesFile(new FileSource(sourceFile));
    }

    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    public boolean readAllowed() {
        return base.readAllowed();
    }

    public boolean isModified() {
        return lastModified != sourceFile.lastModified();
    }

    /**
     * This is a read-modify-write, so base.read must succeed even just to save. The getters never
     * return null because the configuration's setters reject null, which suits
     * Properties.setProperty.
     */
    public void write(DocumentViewerConfiguration config) throws IOException {
        boolean flag = DocumentViewerConfiguration.writeFlag;
        Properties properties = base.read();
        properties.setProperty(PROXY_HOST, config.getHost());
        properties.setProperty(PROXY_PORT, String.valueOf(config.getPort()));
        properties.setProperty(CUSTOMER_ID, config.getCustomerId());
        properties.setProperty(LICENSE_KEY, config.getLicenseKey());
        base.write(properties);
        if (0 != AbstractEvent.flowGuard) DocumentViewerConfiguration.writeFlag = !flag;
    }

    public DocumentViewerConfiguration read() throws IOException {
        Properties properties = base.read();
        // Recorded before parsing, so a file that then fails to parse still counts as unmodified.
        lastModified = sourceFile.lastModified();
        // A missing port key hands null to Integer.parseInt, which throws NumberFormatException. A
        // missing string key makes the configuration's non-null check fail.
        return new DocumentViewerConfiguration(properties.getProperty(PROXY_HOST),
                Integer.parseInt(properties.getProperty(PROXY_PORT)),
                properties.getProperty(CUSTOMER_ID),
                properties.getProperty(LICENSE_KEY));
    }

    @Override
    public String toString() {
        return encodedStrings[1] + sourceFile + encodedStrings[3] + base + encodedStrings[2] + lastModified + '}';
    }

    private static final String FILENAME = decodeString(encodeChars(""));
    private static final String PROXY_HOST = decodeString(encodeChars(""));
    private static final String CUSTOMER_ID = decodeString(encodeChars(""));
    private static final String PROXY_PORT = decodeString(encodeChars(""));
    private static final String LICENSE_KEY = decodeString(encodeChars(""));
    private static final String[] encodedStrings = new String[]{
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars(""))
    };

    // Single-character strings get an extra XOR on their only character.
    private static char[] encodeChars(String s){
        char[] chars = s.toCharArray();
        int shift = 41;
        if (chars.length==1) chars[0] = (char)(chars[0] ^ shift);
        return chars;
    }

    // XORs each character with a key that cycles every five positions.
    private static String decodeString(char[] chars){
        // In-place XOR with a five-position key; for example, index 4 uses 41.
        char[] result = chars;
        for (int i = 0, l = result.length; l>i; i++) {
            int val;
            switch(i%5){
                case 0:{val = 114;break;}
                case 1:{val = 59;break;}
                case 2:{val = 54;break;}
                case 3:{val = 94;break;}
                default:{val = 41;}
            }
            result[i] = (char)(result[i] ^ val);
        }
        return new String(result).intern();
    }
}
