/*
 * Holds settings for an SFTP service: two banner texts, a version text, four algorithm-name
 * arrays, a connection timeout and two nullable Integer buffer sizes. Getters fall back to empty
 * text or empty arrays while a field is unset. The public string constants act as keys for the
 * override constructor, which copies an existing instance and then replaces each value that the
 * supplied map holds as non-null. All setters except the buffer-size ones check their input, so
 * every route through them refuses null text, empty arrays and negative timeouts.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

import java.util.Map;

public class SftpConfiguration implements Configuration {

    /**
     * Keys for the override map, assigned once in the static block.
     */
    public static final String STARTUP_BANNER;
    public static final String SOFTWARE_VERSION;
    public static final String AUTH_BANNER;
    public static final String SUPPORTED_KEXES;
    public static final String SUPPORTED_CIPHERS;
    public static final String SUPPORTED_MACS;
    public static final String SUPPORTED_COMPRESSIONS;
    public static final String CONNECTION_TIMEOUT;

    private String startupBanner;
    private String softwareVersion;
    private String authBanner;
    private String[] supportedKexes;
    private String[] supportedCiphers;
    private String[] supportedMacs;
    private String[] supportedCompressions;
    /**
     * Stays 0 until set. The setter allows zero but no negative value.
     */
    private long connectionTimeout;
    /**
     * Both buffer sizes stay null unless set. Their setters do no checking, and the map
     * constructor never changes them.
     */
    private Integer receiveBufferSize;
    private Integer sendBufferSize;
    /**
     * Shared text passed to the array-length and timeout checks.
     */
    private static final String message = decode(prepare(""));

    static {
        // Each key is computed once at class load. The calls are independent, so their order does
        // not matter.
        SUPPORTED_COMPRESSIONS = decode(prepare(""));
        SUPPORTED_KEXES = decode(prepare(""));
        STARTUP_BANNER = decode(prepare(""));
        AUTH_BANNER = decode(prepare(""));
        SOFTWARE_VERSION = decode(prepare(""));
        CONNECTION_TIMEOUT = decode(prepare(""));
        SUPPORTED_CIPHERS = decode(prepare(""));
        SUPPORTED_MACS = decode(prepare(""));
    }

    /**
     * Every argument goes through its setter so the same checks apply here. The first failing
     * check aborts construction.
     */
    public SftpConfiguration(String startupBanner, String softwareVersion, String authBanner, String[] supportedKexes, String[] supportedCiphers, String[] supportedMacs, String[] supportedCompressions, long connectionTimeout, Integer receiveBufferSize, Integer sendBufferSize) {
        setStartupBanner(startupBanner);
        setSoftwareVersion(softwareVersion);
        setAuthBanner(authBanner);
        setSupportedKexes(supportedKexes);
        setSupportedCiphers(supportedCiphers);
        setSupportedMacs(supportedMacs);
        setSupportedCompressions(supportedCompressions);
        setConnectionTimeout(connectionTimeout);
        setReceiveBufferSize(receiveBufferSize);
        setSendBufferSize(sendBufferSize);
    }

    public SftpConfiguration(SftpConfiguration that) {
        // The copy receives the source's own arrays, not clones. A source built with the no-arg
        // constructor supplies empty text and empty arrays, and those arrays then meet the length
        // checks.
        this(that.getStartupBanner(), that.getSoftwareVersion(), that.getAuthBanner(), that.getSupportedKexes(), that.getSupportedCiphers(), that.getSupportedMacs(), that.getSupportedCompressions(), that.getConnectionTimeout(), that.getReceiveBufferSize(), that.getSendBufferSize());
    }

    /**
     * The map is raw, so each value is cast to the type its setter expects. A value of the wrong
     * type throws ClassCastException. A null map, a missing key or a null value keeps the copied
     * setting. Example: a map holding only CONNECTION_TIMEOUT mapped to 30L gives a copy of that
     * whose timeout is 30.
     */
    public SftpConfiguration(SftpConfiguration that, Map msgs) {
        this(that);
        if (msgs != null) {
            final String startupBanner = (String)msgs.get(SftpConfiguration.STARTUP_BANNER);
            if (startupBanner != null) {
                this.setStartupBanner(startupBanner);
            }
            final String softwareVersion = (String)msgs.get(SftpConfiguration.SOFTWARE_VERSION);
            if (softwareVersion != null) {
                this.setSoftwareVersion(softwareVersion);
            }
            final String authBanner = (String)msgs.get(SftpConfiguration.AUTH_BANNER);
            if (authBanner != null) {
                this.setAuthBanner(authBanner);
            }
            // A present, non-null value must be a String[], and an empty one is refused by the
            // setter.
            final String[] supportedKexes = (String[])(String[])msgs.get(SftpConfiguration.SUPPORTED_KEXES);
            if (supportedKexes != null) {
                this.setSupportedKexes(supportedKexes);
            }
            final String[] supportedCiphers = (String[])(String[])msgs.get(SftpConfiguration.SUPPORTED_CIPHERS);
            if (supportedCiphers != null) {
                this.setSupportedCiphers(supportedCiphers);
            }
            final String[] supportedMacs = (String[])(String[])msgs.get(SftpConfiguration.SUPPORTED_MACS);
            if (supportedMacs != null) {
                this.setSupportedMacs(supportedMacs);
            }
            final String[] supportedCompressions = (String[])(String[])msgs.get(SftpConfiguration.SUPPORTED_COMPRESSIONS);
            if (supportedCompressions != null) {
                this.setSupportedCompressions(supportedCompressions);
            }
            // The value must be a boxed Long. An Integer here fails the cast. A Long that passes
            // is unboxed for the setter.
            final Long connectionTimeout = (Long)msgs.get(SftpConfiguration.CONNECTION_TIMEOUT);
            if (connectionTimeout != null) {
                this.setConnectionTimeout(connectionTimeout);
            }
        }
    }

    public SftpConfiguration() {
    }

    public String getStartupBanner() {
        // Returns an empty string rather than null when unset, so callers need no null check.
        return (startupBanner != null) ? startupBanner : "";
    }

    public void setStartupBanner(String startupBanner) {
        // Null is refused. The text is not otherwise checked here.
        Assert.notNull(startupBanner);
        this.startupBanner = startupBanner;
    }

    public String getSoftwareVersion() {
        return (softwareVersion != null) ? softwareVersion : "";
    }

    public void setSoftwareVersion(String softwareVersion) {
        Assert.notNull(softwareVersion);
        this.softwareVersion = softwareVersion;
    }

    public String getAuthBanner() {
        return (authBanner != null) ? authBanner : "";
    }

    public void setAuthBanner(String authBanner) {
        Assert.notNull(authBanner);
        this.authBanner = authBanner;
    }

    public String[] getSupportedKexes() {
        return (supportedKexes != null) ? supportedKexes : new String[]{};
    }

    public void setSupportedKexes(String[] supportedKexes) {
        // A null array throws at .length. A length of 0 fails the check.
        Assert.greater(supportedKexes.length, 0L, message);
        this.supportedKexes = supportedKexes;
    }

    public String[] getSupportedCiphers() {
        return (supportedCiphers != null) ? supportedCiphers : new String[]{};
    }

    public void setSupportedCiphers(String[] supportedCiphers) {
        Assert.greater(supportedCiphers.length, 0L, message);
        this.supportedCiphers = supportedCiphers;
    }

    public String[] getSupportedMacs() {
        return (supportedMacs != null) ? supportedMacs : new String[]{};
    }

    public void setSupportedMacs(String[] supportedMacs) {
        Assert.greater(supportedMacs.length, 0L, message);
        this.supportedMacs = supportedMacs;
    }

    public String[] getSupportedCompressions() {
        return (supportedCompressions != null) ? supportedCompressions : new String[]{};
    }

    public void setSupportedCompressions(String[] supportedCompressions) {
        Assert.greater(supportedCompressions.length, 0L, message);
        this.supportedCompressions = supportedCompressions;
    }

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        // Example: 0 is stored, while -1 fails the greater-or-equal check.
        Assert.greaterOrEqual(connectionTimeout, 0L, message);
        this.connectionTimeout = connectionTimeout;
    }

    public Integer getReceiveBufferSize() {
        return receiveBufferSize;
    }

    public void setReceiveBufferSize(Integer receiveBufferSize) {
        this.receiveBufferSize = receiveBufferSize;
    }

    public Integer getSendBufferSize() {
        return sendBufferSize;
    }

    public void setSendBufferSize(Integer sendBufferSize) {
        this.sendBufferSize = sendBufferSize;
    }

    // First step of reversing the XOR obfuscation of stored strings.
    private static char[] prepare(String s) {
        char[] data = s.toCharArray();
        // Only a one-character input gets this extra XOR before decode.
        if (data.length == 1) {
            data[0] ^= 0x62;
        }
        return data;
    }

    // XORs each character with a key cycling over five values.
    private static String decode(char[] data) {
        for (int i = 0; i < data.length; i++) {
            int key;
            // The key repeats every five positions. Each character is changed in place, and the
            // result is interned.
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 98;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        return new String(data).intern();
    }
}
