/*
 * Holds the settings for one remote file-transfer connection (host, port, connection type,
 * credentials, timeout, key reference, log directory and time to live) and passes name, host,
 * port, connection type and timeout through Assert checks as they are set. The full constructor
 * routes every value through the setters, so construction and later updates meet the same checks.
 * The copy constructor and copy() rebuild a new instance from the getters. The string constants
 * are produced at class load by the two static helpers at the bottom.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;

import java.util.Arrays;
import java.util.List;

public class FtpResourceDescriptor implements RemoteResourceDescriptor {

    /**
     * The three connection-type constants, each built at class initialization by
     * decode(toXorChars(...)). ALL_TYPES, setConnectionType and the is* tests compare against
     * these exact values.
     */
    public static final String REGULAR = decode(toXorChars(""));
    public static final String EXPLICIT_SSL = decode(toXorChars(""));
    public static final String IMPLICIT_SSL = decode(toXorChars(""));
    public static final String[] ALL_TYPES = new String[] { REGULAR, EXPLICIT_SSL, IMPLICIT_SSL };
    /**
     * List view over the shared ALL_TYPES array, used only for the membership test in
     * setConnectionType.
     */
    private final List ALL_TYPES_LIST = Arrays.asList(ALL_TYPES);

    private String name;
    private String host;
    private int port;
    private String connectionType;
    private String username;
    private String password;
    private boolean passive;
    private boolean usingCredentials;
    private long timeout;
    private String key;
    private String logDirectory;
    private Long timeToLive;

    /**
     * Assert messages: index 0 for connection type, 1 for timeout, 2 for port.
     */
    private static final String[] STRINGS = {
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars(""))
    };

    /**
     * Each argument passes through its setter, so an invalid value meets the same Assert check as
     * a later update. A failing check stops construction partway, after the earlier fields have
     * already been stored.
     */
    public FtpResourceDescriptor(String name, String host, int port, String connectionType, String username, String password, boolean passive, boolean usingCredentials, long timeout, String key, String logDirectory, Long timeToLive) {
        setName(name);
        setHost(host);
        setPort(port);
        setConnectionType(connectionType);
        setUsername(username);
        setPassword(password);
        setPassive(passive);
        setUsingCredentials(usingCredentials);
        setTimeout(timeout);
        setKey(key);
        setLogDirectory(logDirectory);
        setTimeToLive(timeToLive);
    }

    /**
     * Reads the source through its getters, so a source whose connection type is null arrives here
     * as REGULAR.
     */
    public FtpResourceDescriptor(FtpResourceDescriptor descriptor) {
        this(descriptor.getName(), descriptor.getHost(), descriptor.getPort(), descriptor.getConnectionType(), descriptor.getUsername(), descriptor.getPassword(), descriptor.getPassive(), descriptor.getUsingCredentials(), descriptor.getTimeout(), descriptor.getKey(), descriptor.getLogDirectory(), descriptor.getTimeToLive());
    }

    /**
     * Leaves every field at its Java default (null, 0, false) and runs no checks.
     */
    public FtpResourceDescriptor() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        // The accepted range is 1 to 65535 inclusive, the valid TCP port numbers, so 0 and 65536
        // both fall outside it.
        Assert.inRangeInclusive(port, 1L, 65535L, STRINGS[2]);
        this.port = port;
    }

    public String getConnectionType() {
        // An unset (null) type reads as REGULAR here, but isRegular checks the raw field and
        // returns false in that case.
        return connectionType != null ? connectionType : REGULAR;
    }

    public void setConnectionType(String connectionType) {
        // contains uses equals, so only one of the three constants passes. A null type fails,
        // because none of the constants is null.
        Assert.isTrue(ALL_TYPES_LIST.contains(connectionType), STRINGS[0]);
        this.connectionType = connectionType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean getUsingCredentials() {
        return usingCredentials;
    }

    public void setUsingCredentials(boolean usingCredentials) {
        this.usingCredentials = usingCredentials;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        // Zero is allowed; only negative values fall outside the check.
        Assert.greaterOrEqual(timeout, 0L, STRINGS[1]);
        this.timeout = timeout;
    }

    public boolean getPassive() {
        return passive;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * These three tests read the stored field directly rather than getConnectionType, so for a
     * null type all three return false.
     */
    public boolean isRegular() {
        return REGULAR.equals(connectionType);
    }

    public boolean isExplicitSSL() {
        return EXPLICIT_SSL.equals(connectionType);
    }

    public boolean isImplicitSSL() {
        return IMPLICIT_SSL.equals(connectionType);
    }

    public String getLogDirectory() {
        return logDirectory;
    }

    public void setLogDirectory(String logDirectory) {
        this.logDirectory = logDirectory;
    }

    public Long getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(Long timeToLive) {
        this.timeToLive = timeToLive;
    }

    public RemoteResourceDescriptor copy() {
        return new FtpResourceDescriptor(this);
    }

    public String toString() {
        return name;
    }

    /**
     * Equality considers only name, username and password. Two descriptors with the same name and
     * login but different hosts or ports therefore compare equal.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FtpResourceDescriptor descriptor = (FtpResourceDescriptor) o;

        if (!name.equals(descriptor.name)) return false;
        if (!username.equals(descriptor.username)) return false;
        if (password != null ? !password.equals(descriptor.password) : descriptor.password != null) return false;

        return true;
    }

    /**
     * Combines the same three fields as equals with the usual multiplier of 31, so equal
     * descriptors get equal hash codes; a null password contributes 0.
     */
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + username.hashCode();
        result = 31 * result + (password != null ? password.hashCode() : 0);
        return result;
    }

    /**
     * Returns the characters of s unchanged, except that a single-character input has that
     * character XORed with the value decode applies where i % 5 is 4.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 83;
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, so the pattern repeats
     * every five characters and applying it twice restores the input. The interned result lets
     * equal values share one String instance.
     */
    private static String decode(char chars[]) {
        for( int i = 0, len = chars.length; i < len; i++ ) {
            switch( i % 5 ) {
                case 0:
                    chars[i] ^= 71;
                    break;
                case 1:
                    chars[i] ^= 98;
                    break;
                case 2:
                    chars[i] ^= 22;
                    break;
                case 3:
                    chars[i] ^= 5;
                    break;
                default:
                    chars[i] ^= 83;
            }
        }
        return (new String( chars )).intern();
    }
}
