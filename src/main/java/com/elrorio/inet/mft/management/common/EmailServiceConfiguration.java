/*
 * Mutable holder for the email service settings. The full constructor passes every value through
 * its setter, so the same checks apply either way. Host, connection type, username, password, both
 * key aliases, sender and link expiry range must be non-null, and the port must lie in 1..65535.
 * The debug file and the two flags are not checked. The no-arg constructor leaves the object
 * references null, the flags false and the port 0, a value the port setter itself would reject.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.Assert;

public class EmailServiceConfiguration {
    private String host;
    private int port;
    private String connectionType;
    private String username;
    private String password;
    private String encryptionKeyAlias;
    private String signingKeyAlias;
    private String sender;
    private String debugFile;
    private boolean enableAdHocTransfer;
    private boolean enabled;
    private LinkExpiresRange linkExpiresRange;

    /**
     * Message given to the port range check.
     */
    private static final String portRangeMessage = fromXorChars(toXorChars(""));

    public EmailServiceConfiguration(String host, int port, String connectionType, String username, String password,
                                     String encryptionKeyAlias, String signingKeyAlias, String sender, String debugFile,
                                     boolean enableAdHocTransfer, boolean enabled, LinkExpiresRange linkExpiresRange) {
        // The setters run in declaration order, so the first invalid argument stops construction
        // and later fields stay unset.
        setHost(host);
        setPort(port);
        setConnectionType(connectionType);
        setUsername(username);
        setPassword(password);
        setEncryptionKeyAlias(encryptionKeyAlias);
        setSigningKeyAlias(signingKeyAlias);
        setSender(sender);
        setDebugFile(debugFile);
        setEnableAdHocTransfer(enableAdHocTransfer);
        setEnabled(enabled);
        setLinkExpiresRange(linkExpiresRange);
    }

    /**
     * Leaves every field at its default, so callers must fill the required values through the
     * setters before use.
     */
    public EmailServiceConfiguration() {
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
     * Bounds are inclusive. For example, 25 and 65535 pass, while 0 and 65536 fail the check and
     * leave the old port unchanged.
     */
    public void setPort(int port) {
        Assert.inRangeInclusive(port, 1L, 65535L, portRangeMessage);
        this.port = port;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        Assert.notNull(connectionType);
        this.connectionType = connectionType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public String getEncryptionKeyAlias() {
        return encryptionKeyAlias;
    }

    public void setEncryptionKeyAlias(String encryptionKeyAlias) {
        Assert.notNull(encryptionKeyAlias);
        this.encryptionKeyAlias = encryptionKeyAlias;
    }

    public String getSigningKeyAlias() {
        return signingKeyAlias;
    }

    public void setSigningKeyAlias(String signingKeyAlias) {
        Assert.notNull(signingKeyAlias);
        this.signingKeyAlias = signingKeyAlias;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        Assert.notNull(sender);
        this.sender = sender;
    }

    public String getDebugFile() {
        return debugFile;
    }

    /**
     * May be null; no check is applied here.
     */
    public void setDebugFile(String debugFile) {
        this.debugFile = debugFile;
    }

    public boolean isEnableAdHocTransfer() {
        return enableAdHocTransfer;
    }

    public void setEnableAdHocTransfer(boolean enableAdHocTransfer) {
        this.enableAdHocTransfer = enableAdHocTransfer;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public LinkExpiresRange getLinkExpiresRange() {
        return linkExpiresRange;
    }

    /**
     * Null is rejected here, so a configuration built by the full constructor always has a range.
     */
    public void setLinkExpiresRange(LinkExpiresRange linkExpiresRange) {
        Assert.notNull(linkExpiresRange);
        this.linkExpiresRange = linkExpiresRange;
    }
    /**
     * Returns the characters of s; only a one-character string has its character XORed first.
     */
    private static char[] toXorChars(String s){
        char[] data = s.toCharArray();
        if (data.length == 1) {
            data[0] = (char) (data[0] ^ 53);
        }
        return data;
    }
    /**
     * XORs each character in place with a key chosen by its index modulo 5, and returns the
     * interned result.
     */
    private static String fromXorChars(char[] data){
        for (int i = 0, dataLength = data.length; i < dataLength; i++) {
            char c = data[i];
            int key;
            switch (i % 5) {
                case 0 :
                    key = 124;
                    break;
                case 1 :
                    key = 123;
                    break;
                case 2 :
                    key = 40;
                    break;
                case 3 :
                    key = 36;
                    break;
                default:
                    key = 53;
                    break;
            }
            data[i] = (char) (c ^ key);
        }
        return new String(data).intern();
    }
}
