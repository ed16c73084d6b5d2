package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;

/**
 * What the descriptions of an SFTP and a WebDAV server share: name, host, port, credentials, log directory;
 * two are equal when their class, name, user name and password are.
 */
public abstract class AbstractRemoteResourceDescriptor implements RemoteResourceDescriptor {

    private String name;
    private String host;
    private int port;
    private String username;
    private String password;
    private boolean usingCredentials;
    private String logDirectory;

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

    public String getLogDirectory() {
        return logDirectory;
    }

    public void setLogDirectory(String logDirectory) {
        this.logDirectory = logDirectory;
    }

    public String toString() {
        return name;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AbstractRemoteResourceDescriptor descriptor = (AbstractRemoteResourceDescriptor) o;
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
