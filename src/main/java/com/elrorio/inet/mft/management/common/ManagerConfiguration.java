/*
 * Mutable settings for a manager connection: host, port, password, connection timeout and a debug
 * flag. The constructors store values as given, while the setters validate them (non-null host and
 * password, port 1 to 65535, timeout at least 0). The checks therefore apply only to values
 * changed after construction. Assertion texts, the default host and the toString labels all come
 * from the messages table decoded at class load.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

public class ManagerConfiguration {

    private String host;

    private int port;

    private String password;

    private long connectionTimeout;

    private boolean debug;
    /**
     * Indexes used: 0 is the port message, 1 the default host, 2 the timeout message, and 3 to 7
     * the toString labels.
     */
    private static final String[] messages = {
            xorDecode(toXorChars("")),

            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),

            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),


            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    public ManagerConfiguration(String host, int port, String password, long connectionTimeout, boolean debug) {
        this.host = host;
        this.port = port;
        this.password = password;
        this.connectionTimeout = connectionTimeout;
        this.debug = debug;
    }

    /**
     * Defaults: host messages[1], port 10880, empty password, timeout 0, debug false.
     */
    public ManagerConfiguration() {
        this(messages[1], 10880, "", 0, false);
    }

    /**
     * Copies each field directly, bypassing the setter checks; the String fields refer to the same
     * immutable objects.
     */
    public ManagerConfiguration(ManagerConfiguration configuration) {
        this(configuration.host, configuration.port, configuration.password, configuration.connectionTimeout, configuration.debug);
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

    public void setPort(int port) {
        // Both ends are inclusive: 1 and 65535 pass, 0 and 65536 fail.
        Assert.inRangeInclusive(port, 1L, 65535L, messages[0]);
        this.port = port;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        // Zero is allowed; any negative value fails the assertion.
        Assert.greaterOrEqual(connectionTimeout, 0L, messages[2]);
        this.connectionTimeout = connectionTimeout;
    }

    public boolean getDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Compares only the host and port of the two configurations through InetTools.sameBinding;
     * password, timeout and debug play no part.
     */
    public boolean isSameBinding(ManagerConfiguration configuration) {
        return InetTools.sameBinding(host, port, configuration.host, configuration.port);
    }

    @Override
    public String toString() {
        StringBuffer s = new StringBuffer();
        // Labels are appended in the order 4, 7, 6, 5, 3 around the field values, with a quote
        // after the host and a closing brace at the end; the password is never appended.
        s.append(messages[4]).append(host)
                .append('\'')
                .append(messages[7]).append(port)
                .append(messages[6]).append(messages[5])
                .append(connectionTimeout)
                .append(messages[3]).append(debug)
                .append('}');
        return s.toString();
    }

    // Decodes an obfuscated string literal.
    private static String xorDecode(char[] chars){
        int i = 0;
        int len = chars.length;
        while(i < len){
            int key;
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] ^= key;
            i++;
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 0x22;
        }
        return chars;
    }

}
