/*
 * Holds one password-reset challenge: its id, domain, login, a used flag and an expiration date,
 * with setters that reject invalid strings and a null date. Identity rests on the id alone, the
 * same value ChallengeRepository uses as its map key.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.util.Assert;

import java.util.Date;

public class Challenge {

    private String id;
    private String domain;
    private String login;
    private boolean used;
    private Date expirationDate;

    /**
     * Leaves every field unset; an id must be assigned before equals or hashCode is called.
     */
    public Challenge() {

    }

    public Challenge(String id) {
        setId(id);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        Assert.isValidString(id);
        this.id = id;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        Assert.isValidString(domain);
        this.domain = domain;
    }

    public void setLogin(String login) {
        Assert.isValidString(login);
        this.login = login;
    }

    public String getLogin() {
        return login;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        Assert.notNull(expirationDate);
        this.expirationDate = expirationDate;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    /**
     * Expired only once the current time is strictly past the expiration instant; an expiration
     * date must have been set first.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() > expirationDate.getTime();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (other == null || getClass() != other.getClass())
            return false;
        Challenge challenge = (Challenge) other;
        return id.equals(challenge.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
