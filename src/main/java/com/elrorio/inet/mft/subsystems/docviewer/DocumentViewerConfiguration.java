/*
 * Mutable holder of a proxy host and port plus a customer id and license key. The constructor
 * routes all four values through the checking setters, so no field is ever null, which equals and
 * hashCode rely on. The no-argument form uses empty strings and port 18580.
 */
package com.elrorio.inet.mft.subsystems.docviewer;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;

public class DocumentViewerConfiguration implements Configuration {

    private String host;
    private int port;
    private String customerId;
    private String licenseKey;

    public static boolean writeFlag;

    public DocumentViewerConfiguration() {
        this("", 18580, "", "");
    }

    public DocumentViewerConfiguration(String host, int port, String customerId, String licenseKey) {
        setHost(host);
        setPort(port);
        setCustomerId(customerId);
        setLicenseKey(licenseKey);
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Assert.notNull(host);
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    /**
     * Assert.isValidPort decides which port numbers are accepted, both here and when a
     * configuration is read from file.
     */
    public void setPort(int port) {
        Assert.isValidPort(port);
        this.port = port;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        Assert.notNull(customerId);
        this.customerId = customerId;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        Assert.notNull(licenseKey);
        this.licenseKey = licenseKey;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        DocumentViewerConfiguration config = (DocumentViewerConfiguration) o;
        return host.equals(config.host) && port == config.port &&
                customerId.equals(config.customerId) && licenseKey.equals(config.licenseKey);
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier chain. For the defaults it gives ((0*31 + 18580)*31 + 0)*31
        // + 0 = 17855380, because the hash of an empty string is 0.
        int result = host.hashCode();
        result = 31 * result + port;
        result = 31 * result + customerId.hashCode();
        result = 31 * result + licenseKey.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return labels[2] + host + '\'' +
                labels[1] + port + labels[0] + customerId + '\'' +
                labels[3] + licenseKey + '\'' +
                '}';
    }

    /**
     * Label texts for toString, computed at class load.
     */
    private static final String[] labels = {
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars(""))
    };

    // Single-character strings get an extra XOR on their only character.
    private static char[] encodeChars(String s){
        char[] chars = s.toCharArray();
        int shift = 87;
        if (chars.length==1) chars[0] = (char)(chars[0] ^ shift);
        return chars;
    }

    // XORs each character with a key that cycles every five positions.
    private static String decodeString(char[] chars){
        // In-place XOR with a five-position key; for example, index 2 uses 33.
        char[] result = chars;
        for (int i = 0, l = result.length; l>i; i++) {
            int val;
            switch(i%5){
                case 0:{val = 114;break;}
                case 1:{val = 83;break;}
                case 2:{val = 33;break;}
                case 3:{val = 3;break;}
                default:{val = 87;}
            }
            result[i] = (char)(result[i] ^ val);
        }
        return new String(result).intern();
    }
}
