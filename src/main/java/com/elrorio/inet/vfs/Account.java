package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A user account: login, password, resources, the properties the services check, and options that services keep
 * with the account.
 */
public class Account {

    private String login;
    private Password password;
    private VirtualFileDescriptor[] resources;
    private Map options = new HashMap();
    private String username;
    private String emailAddress;
    private String owner;
    private String groupName;
    private Date expirationDate;
    private boolean enabled;
    private boolean secured;
    private boolean passwordChangingAllowed;
    private boolean emailFileTransferAllowed;
    private boolean usePhoneAuthentication;
    private boolean ignorePasswordAgingRules;
    private Phone phone;
    private DomainAdministration administration;
    private Quota uploadsQuota;
    private Quota downloadsQuota;
    private Quota transfersQuota;
    private String[] bindedKeys;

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
        login = that.login;
        password = new Password(that.password);
        resources = (VirtualFileDescriptor[])that.resources.clone();
        options = new HashMap(that.options);
        username = that.username;
        emailAddress = that.emailAddress;
        owner = that.owner;
        groupName = that.groupName;
        expirationDate = that.expirationDate == null ? null : new Date(that.expirationDate.getTime());
        enabled = that.enabled;
        secured = that.secured;
        passwordChangingAllowed = that.passwordChangingAllowed;
        emailFileTransferAllowed = that.emailFileTransferAllowed;
        usePhoneAuthentication = that.usePhoneAuthentication;
        ignorePasswordAgingRules = that.ignorePasswordAgingRules;
        phone = that.phone == null ? null : new Phone(that.phone);
        administration = that.administration == null ? null : new DomainAdministration(that.administration);
        uploadsQuota = that.uploadsQuota == null ? null : new Quota(that.uploadsQuota);
        downloadsQuota = that.downloadsQuota == null ? null : new Quota(that.downloadsQuota);
        transfersQuota = that.transfersQuota == null ? null : new Quota(that.transfersQuota);
        bindedKeys = that.bindedKeys == null ? null : (String[])that.bindedKeys.clone();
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

    public VirtualFileDescriptor[] getResources() {
        return (VirtualFileDescriptor[])resources.clone();
    }

    public void setResources(VirtualFileDescriptor[] resources) {
        Assert.notNull(resources);
        this.resources = (VirtualFileDescriptor[])resources.clone();
    }

    public Map getOptions() {
        return options;
    }

    public void setOptions(Map options) {
        Assert.notNull(options);
        this.options = options;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSecured() {
        return secured;
    }

    public void setSecured(boolean secured) {
        this.secured = secured;
    }

    public boolean getPasswordChangingAllowed() {
        return passwordChangingAllowed;
    }

    public void setPasswordChangingAllowed(boolean passwordChangingAllowed) {
        this.passwordChangingAllowed = passwordChangingAllowed;
    }

    public boolean isEmailFileTransferAllowed() {
        return emailFileTransferAllowed;
    }

    public void setEmailFileTransferAllowed(boolean emailFileTransferAllowed) {
        this.emailFileTransferAllowed = emailFileTransferAllowed;
    }

    public boolean isUsePhoneAuthentication() {
        return usePhoneAuthentication;
    }

    public void setUsePhoneAuthentication(boolean usePhoneAuthentication) {
        this.usePhoneAuthentication = usePhoneAuthentication;
    }

    public boolean isIgnorePasswordAgingRules() {
        return ignorePasswordAgingRules;
    }

    public void setIgnorePasswordAgingRules(boolean ignorePasswordAgingRules) {
        this.ignorePasswordAgingRules = ignorePasswordAgingRules;
    }

    public Phone getPhone() {
        return phone;
    }

    public void setPhone(Phone phone) {
        this.phone = phone;
    }

    public DomainAdministration getAdministration() {
        return administration;
    }

    public void setAdministration(DomainAdministration administration) {
        this.administration = administration;
    }

    public Quota getUploadsQuota() {
        return uploadsQuota;
    }

    public void setUploadsQuota(Quota uploadsQuota) {
        this.uploadsQuota = uploadsQuota;
    }

    public Quota getDownloadsQuota() {
        return downloadsQuota;
    }

    public void setDownloadsQuota(Quota downloadsQuota) {
        this.downloadsQuota = downloadsQuota;
    }

    public Quota getTransfersQuota() {
        return transfersQuota;
    }

    public void setTransfersQuota(Quota transfersQuota) {
        this.transfersQuota = transfersQuota;
    }

    public String[] getBindedKeys() {
        return bindedKeys;
    }

    public void setBindedKeys(String[] bindedKeys) {
        this.bindedKeys = bindedKeys;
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
