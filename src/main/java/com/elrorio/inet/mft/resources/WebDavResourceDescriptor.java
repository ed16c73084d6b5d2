package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;

/**
 * Describes a WebDAV server that virtual folders map to.
 */
public class WebDavResourceDescriptor implements RemoteResourceDescriptor {

    private String name;
    private String host;
    private int port;
    private String path;
    private String domain;
    private String username;
    private String password;
    private boolean useSsl;
    private boolean usingCredentials;
    private String logDirectory;

    public WebDavResourceDescriptor(String name, String host, int port, String path, String domain, String username, String password, boolean useSsl, boolean usingCredentials, String logDirectory) {
        setName(name);
        setHost(host);
        setPort(port);
        setPath(path);
        setDomain(domain);
        setUsername(username);
        setPassword(password);
        setUseSsl(useSsl);
        setUsingCredentials(usingCredentials);
        setLogDirectory(logDirectory);
    }

    public WebDavResourceDescriptor(WebDavResourceDescriptor descriptor) {
        this(descriptor.getName(), descriptor.getHost(), descriptor.getPort(), descriptor.getPath(), descriptor.getDomain(), descriptor.getUsername(), descriptor.getPassword(), descriptor.getUseSsl(), descriptor.getUsingCredentials(), descriptor.getLogDirectory());
    }

    public WebDavResourceDescriptor() {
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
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

    public boolean getUseSsl() {
        return useSsl;
    }

    public void setUseSsl(boolean useSsl) {
        this.useSsl = useSsl;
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

    public RemoteResourceDescriptor copy() {
        return new WebDavResourceDescriptor(this);
    }

    public String toString() {
        return name;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WebDavResourceDescriptor descriptor = (WebDavResourceDescriptor) o;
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
