/*
 * Describes one FTP listening endpoint by host, port, connection type and key alias. Its getters
 * fall back to defaults for anything unset. Identity rests on the host and port binding alone,
 * because equals and hashCode ignore the type and key alias.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

public class FtpServiceDescriptor implements TransportServiceDescriptor {

    public static final String FORCED_SSL  = xorDecode(stringToChars(""));

    public static final String EXPLICIT_SSL = xorDecode(stringToChars(""));

    public static final String IMPLICIT_SSL = xorDecode(stringToChars(""));

    public static final String REGULAR = xorDecode(stringToChars(""));

    /**
     * 0x15 is 21. getPort returns it whenever no positive port has been stored, including after
     * the no-argument constructor.
     */
    public static final int DEFAULT_PORT = 0x15;

    /**
     * Assigned in the static block at the end of the class, together with SUPPORTED_TYPES.
     */
    public static final String DEFAULT_TYPE;

    public static final String SUPPORTED_TYPES[];

    private String host;
    private int port;
    private String type;
    private String keyAlias;


    public FtpServiceDescriptor(String host, int port, String type, String keyAlias) {
        setHost(host);
        setPort(port);
        setType(type);
        setKeyAlias(keyAlias);
    }

    public FtpServiceDescriptor() {
    }

    public String getHost() {
        // Falls back to descriptorStrings[0] when no host has been set.
        return host != null ? host : descriptorStrings[0];
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort() {
        return port > 0 ? port : DEFAULT_PORT;
    }

    /**
     * Accepts 1 to 65535 inclusive, so a port of 0 only arises from the empty constructor.
     */
    public void setPort(int port) {
        Assert.inRangeInclusive(port, 1L, 65535L, descriptorStrings[1]);
        this.port = port;
    }

    public String getType() {
        return type != null ? type : DEFAULT_TYPE;
    }

    public void setType(String type) {
        // The type must be one of the entries in SUPPORTED_TYPES.
        Assert.isContained(type, SUPPORTED_TYPES, descriptorStrings[1]);
        this.type = type;
    }

	public String getKeyAlias() {
		return keyAlias;
	}

	public void setKeyAlias(String keyAlias) {
		this.keyAlias = keyAlias;
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FtpServiceDescriptor that =  (FtpServiceDescriptor) o;
        // Compares through the getters, so an unset port counts as DEFAULT_PORT and an unset host
        // as the default host. Whether two endpoints match is decided by InetTools.sameBinding.
        return InetTools.sameBinding(getHost(), getPort(), that.getHost(), that.getPort());
    }

    @Override
    public int hashCode() {
        // Built from the getters as well, so defaults hash the way equals sees them; for example,
        // an unset port contributes 21.
        int result = getHost().hashCode();
        result = 31 * result + getPort();
        return result;
    }

    private static final String[] descriptorStrings= new String[]{
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars(""))
    };

    @Override
    public String toString() {
        // Returns the same constant text for every instance, with no field included.
        return descriptorStrings[2];
    }

    // First step of decoding an obfuscated string constant
    private static char[] stringToChars(String s) {
        char[] result = s.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0x69;
        }
        return result;
    }

    // Decodes an obfuscated string constant with a five-character XOR key
    private static String xorDecode(char[] s) {
        int n = s.length;
        char[] c = s;
        for (int i = 0; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 105;
                    break;
            }
            c[i] = (char) (c[i] ^ key);
        }
        return new String(c).intern();
    }
    
    static {
        DEFAULT_TYPE = xorDecode(stringToChars(""));
        // setType validates against this array, so these four entries are the whole set of
        // accepted types.
        SUPPORTED_TYPES = new String[]{DEFAULT_TYPE, EXPLICIT_SSL, FORCED_SSL, IMPLICIT_SSL};
    }
}
