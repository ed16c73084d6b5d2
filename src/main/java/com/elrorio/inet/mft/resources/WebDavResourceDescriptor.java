package com.elrorio.inet.mft.resources;

/**
 * Describes a WebDAV server that virtual folders map to.
 */
public class WebDavResourceDescriptor extends AbstractRemoteResourceDescriptor {

    private String path;
    private String domain;
    private boolean useSsl;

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

    public boolean getUseSsl() {
        return useSsl;
    }

    public void setUseSsl(boolean useSsl) {
        this.useSsl = useSsl;
    }

    public RemoteResourceDescriptor copy() {
        return new WebDavResourceDescriptor(this);
    }
}
