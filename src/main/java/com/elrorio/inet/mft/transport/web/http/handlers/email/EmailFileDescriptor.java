/*
 * Mutable bean describing access to a stored file: id, scheme, login credentials, path, recipient,
 * expiration date and size, with setters that check each value through Assert. asFile uses the
 * stored login and password to post a path request on a connection context and resolves the stored
 * path in the entry it returns. equals and hashCode depend on the id alone, so the id must be set
 * before the object is compared or placed in a hash-based collection.
 */
package com.elrorio.inet.mft.transport.web.http.handlers.email;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.PathRequest;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.Assert;

import java.util.Date;

public class EmailFileDescriptor {

    private String id;
    private String scheme;
    private String login;
    private String password;
    private String path;
    private String recipient;
    private Date expirationDate;
    private long size;

    /**
     * Leaves id null, so equals and hashCode throw until setId is called.
     */
    public EmailFileDescriptor() {
    }

    public EmailFileDescriptor(String id) {
        setId(id);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        Assert.isValidString(id);
        this.id = id;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        Assert.isValidString(scheme);
        this.scheme = scheme;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        Assert.isValidString(login);
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        // The password is only checked for null, a looser check than the isValidString used by the
        // other string setters.
        Assert.notNull(password);
        this.password = password;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        Assert.isValidString(path);
        this.path = path;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        Assert.isValidString(recipient);
        this.recipient = recipient;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        Assert.notNull(expirationDate);
        this.expirationDate = expirationDate;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public VfsFile asFile(ConnectionContext context) throws Exception {
        // Authenticates with the stored credentials and the connection's remote address, then
        // looks up path in the resulting entry, and any exception from the post propagates.
        return context.post(new PathRequest(login, password, context.getConnection().getRemoteAddress())).getEntry().getFile(path);
    }

    @Override
    public boolean equals(Object o) {
        // Equal when it is the same instance, or when it has the same concrete class and an equal
        // id, so a subclass instance never equals this class.
        return this == o || !(o == null || getClass() != o.getClass()) && id.equals(((EmailFileDescriptor) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public boolean isExpired() {
        // The test is strictly after, so at exactly the expiration millisecond the descriptor is
        // not yet expired; if no expiration date was set, this throws.
        return System.currentTimeMillis() > expirationDate.getTime();
    }

}
