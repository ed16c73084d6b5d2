package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A user account: login, password, resources, the properties the services check, and options that services keep
 * with the account.
 */
public class Account extends AccountSettings {

    private String login;
    private Password password;
    private Map options = new HashMap();

    public Account(String username, String login, char[] password, VirtualFileDescriptor[] resources, Date expirationDate) {
        this(username, login, new Password(password), resources, expirationDate);
    }

    public Account(String username, String login, Password password, VirtualFileDescriptor[] resources, Date expirationDate) {
        Assert.notNull(login);
        Assert.notNull(password);
        this.username = username;
        this.login = login;
        this.password = password;
        setResources(resources);
        this.expirationDate = expirationDate;
    }

    public Account(Account that) {
        super(that);
        login = that.login;
        password = new Password(that.password);
        options = new HashMap(that.options);
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        Assert.notNull(login);
        this.login = login;
    }

    public Password getPassword() {
        return password;
    }

    public Password password() {
        return password;
    }

    public void setPassword(char[] password) {
        this.password.setPassword(password);
    }

    public Date getPasswordDate() {
        return password.getCreationDate();
    }

    public Map getOptions() {
        return options;
    }

    public void setOptions(Map options) {
        Assert.notNull(options);
        this.options = options;
    }

    /**
     * Tells whether the expiration date of this account has passed.
     */
    public boolean isExpired() {
        return expirationDate != null && expirationDate.getTime() <= System.currentTimeMillis();
    }

    /**
     * Tells whether this account owns the given one.
     */
    public boolean isOwnerOf(Account account) {
        return login.equals(account.getOwner());
    }

    public boolean equals(Object that) {
        if (this == that) return true;
        if (that == null || !getClass().equals(that.getClass())) return false;

        return login.equals(((Account)that).login);
    }

    public int hashCode() {
        return login.hashCode();
    }

    public String toString() {
        return login;
    }
}
