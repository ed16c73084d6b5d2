/*
 * Describes the database connection used for logging: URL, credentials, connection pool size and
 * the idle time after which a pooled connection expires. The five-argument and copy constructors
 * validate through the setters. The no-argument constructor sets poolSize 5 and idleConnectionTTL
 * 300000 directly and leaves url, username and password null. Two descriptors are equal when they
 * are the same class and have equal URLs, whatever their other fields.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class DBLogServiceDescriptor implements LogServiceDescriptor {
    private String url;
    private String username;
    private String password;
    private int poolSize;
    private long idleConnectionTTL;
    /**
     * Index 0 is the message for the TTL check, 1 is the toString result and 2 is the message for
     * the pool-size check.
     */
    private static final String[] messages = {decode(prepare("")),
            decode(prepare("")), decode(prepare(""))};

    public DBLogServiceDescriptor(String url, String username, String password, int poolSize, long idleConnectionTTL) {
        this.setUrl(url);
        this.setUsername(username);
        this.setPassword(password);
        this.setPoolSize(poolSize);
        this.setIdleConnectionTTL(idleConnectionTTL);
    }

    /**
     * Sets the fields directly, bypassing the setters, so 5 and 300000 are the defaults and are
     * not re-checked.
     */
    public DBLogServiceDescriptor() {
        this.poolSize = 5;
        this.idleConnectionTTL = 300000L;
    }

    public DBLogServiceDescriptor(DBLogServiceDescriptor descriptor) {
        // Re-runs every setter on the source's raw fields. The source's URL must therefore pass
        // Assert.isValidString, or construction fails at setUrl.
        this(descriptor.url, descriptor.username, descriptor.password, descriptor.poolSize, descriptor.idleConnectionTTL);
    }

    public String getUrl() {
        return this.url != null ? this.url : "";
    }

    public void setUrl(String url) {
        // The URL needs Assert.isValidString, while username and password need only
        // Assert.notNull, so empty credentials are accepted.
        Assert.isValidString(url);
        this.url = url;
    }

    public String getUsername() {
        return this.username != null ? this.username : "";
    }

    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
    }

    public String getPassword() {
        return this.password != null ? this.password : "";
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public int getPoolSize() {
        return this.poolSize;
    }

    public void setPoolSize(int poolSize) {
        // Checked with greaterOrEqual against 0, so a pool size of 0 is accepted.
        Assert.greaterOrEqual(poolSize, 0L, messages[2]);
        this.poolSize = poolSize;
    }

    public long getIdleConnectionTTL() {
        return this.idleConnectionTTL;
    }

    public void setIdleConnectionTTL(long idleConnectionTTL) {
        // Uses a strict greater check against 0, so a TTL of 0 is rejected while a pool size of 0
        // is not. For example, setIdleConnectionTTL(1) passes and setIdleConnectionTTL(0) does
        // not.
        Assert.greater(idleConnectionTTL, 0L, messages[0]);
        this.idleConnectionTTL = idleConnectionTTL;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            DBLogServiceDescriptor descriptor = (DBLogServiceDescriptor) o;
            // Compares only the URL. Two descriptors with the same URL but different credentials
            // or pool settings count as equal, and getClass() equality keeps subclasses from
            // matching.
            return this.url.equals(descriptor.url);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the URL alone, which matches equals so that equal descriptors get equal hash
        // codes.
        return this.url.hashCode();
    }

    @Override
    public String toString() {
        return messages[1];
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed with 0x7e before decode. Other lengths are unchanged.
            chars[0] ^= 0x7e;
        }
        return chars;
    }

    // Reverses the XOR masking of an encoded constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles by index mod 5: 38, 103, 3, 81, then 126.
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
