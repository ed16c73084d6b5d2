package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

import java.util.Date;

/**
 * The properties an account and an account template share: resources, user name, e-mail address, owner, group,
 * expiration date, the flags the services check, phone, administration, quotas and bound keys.
 */
public abstract class AccountSettings {

    protected VirtualFileDescriptor[] resources;
    protected String username;
    protected String emailAddress;
    protected String owner;
    protected String groupName;
    protected Date expirationDate;
    protected boolean enabled;
    protected boolean secured;
    protected boolean passwordChangingAllowed;
    protected boolean emailFileTransferAllowed;
    protected boolean usePhoneAuthentication;
    protected boolean ignorePasswordAgingRules;
    protected Phone phone;
    protected DomainAdministration administration;
    protected Quota uploadsQuota;
    protected Quota downloadsQuota;
    protected Quota transfersQuota;
    protected String[] bindedKeys;

    protected AccountSettings() {
    }

    protected AccountSettings(AccountSettings that) {
        resources = (VirtualFileDescriptor[])that.resources.clone();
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

    public VirtualFileDescriptor[] getResources() {
        return (VirtualFileDescriptor[])resources.clone();
    }

    public void setResources(VirtualFileDescriptor[] resources) {
        Assert.notNull(resources);
        this.resources = (VirtualFileDescriptor[])resources.clone();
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
}
