package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;

/**
 * Describes an SFTP server that virtual folders map to (password or key authentication).
 */
public class SftpResourceDescriptor implements RemoteResourceDescriptor {

    private String name;
    private String host;
    private int port;
    private String username;
    private String password;
    private boolean usingCredentials;
    private long timeout;
    private String key;
    private String logDirectory;
    private Long timeToLive;

    public SftpResourceDescriptor(String name, String host, int port, String username, String password, boolean usingCredentials, long timeout, String key, String logDirectory, Long timeToLive) {
        setName(name);
        setHost(host);
        setPort(port);
        setUsername(username);
        setPassword(password);
        setUsingCredentials(usingCredentials);
        setTimeout(timeout);
        setKey(key);
        setLogDirectory(logDirectory);
        setTimeToLive(timeToLive);
    }

    public SftpResourceDescriptor(SftpResourceDescriptor descriptor) {
        this(descriptor.getName(), descriptor.getHost(), descriptor.getPort(), descriptor.getUsername(), descriptor.getPassword(), descriptor.getUsingCredentials(), descriptor.getTimeout(), descriptor.getKey(), descriptor.getLogDirectory(), descriptor.getTimeToLive());
    }

    public SftpResourceDescriptor() {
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
        Assert.inRangeInclusive(port, 1L, 65535L, "");
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean getUsingCredentials() {
        return usingCredentials;
    }

    public void setUsingCredentials(boolean usingCredentials) {
        this.usingCredentials = usingCredentials;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        Assert.greaterOrEqual(timeout, 0L, "");
        this.timeout = timeout;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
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
        return new SftpResourceDescriptor(this);
    }

    public String toString() {
        return name;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SftpResourceDescriptor descriptor = (SftpResourceDescriptor) o;
        if (!name.equals(descriptor.name)) return false;
        if (username != null ? !username.equals(descriptor.username) : descriptor.username != null) return false;
        if (password != null ? !password.equals(descriptor.password) : descriptor.password != null) return false;
        return true;
    }

    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + (username != null ? username.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        return result;
    }
}
