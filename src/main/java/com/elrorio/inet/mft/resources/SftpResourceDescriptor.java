package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;

/**
 * Describes an SFTP server that virtual folders map to (password or key authentication).
 */
public class SftpResourceDescriptor extends AbstractRemoteResourceDescriptor {

    private long timeout;
    private String key;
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

    public Long getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(Long timeToLive) {
        this.timeToLive = timeToLive;
    }

    public RemoteResourceDescriptor copy() {
        return new SftpResourceDescriptor(this);
    }
}
