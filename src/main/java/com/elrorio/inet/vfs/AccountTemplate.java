package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;

import java.util.Date;

/**
 * The settings a new account takes: its resources and the defaults of its properties. Text that holds variables
 * (the user name, the real paths of local resources) is completed by a filter when the account is created.
 */
public class AccountTemplate {

    private String name;
    private VirtualFileDescriptor[] resources;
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

    /**
     * Constructs an unnamed template without resources (for XML decoding of the template settings).
     */
    public AccountTemplate() {
        this("", new VirtualFileDescriptor[0]);
    }

    public AccountTemplate(String name, VirtualFileDescriptor[] resources) {
        Assert.notNull(name);
        this.name = name;
        setResources(resources);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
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

    /**
     * Creates an account of the given login and password from this template.
     *
     * @param login login of the account.
     * @param password password of the account.
     * @param filter completes the variables in the user name, the e-mail address and the real paths of local resources.
     * @return the new account.
     */
    public Account createAccount(String login, String password, UnaryFunction<String, String> filter) {
        VirtualFileDescriptor[] files = new VirtualFileDescriptor[resources.length];
        for (int i = 0; i < resources.length; i++) {
            VirtualFileDescriptor file = (VirtualFileDescriptor)resources[i].copy();
            if (file instanceof VirtualLocalFileDescriptor) {
                VirtualLocalFileDescriptor local = (VirtualLocalFileDescriptor)file;
                local.setRealPath(filter.evaluate(local.getRealPath()));
            }
            files[i] = file;
        }
        Account account = new Account(username == null ? login : filter.evaluate(username), login,
                password.toCharArray(), files, expirationDate == null ? null : new Date(expirationDate.getTime()));
        account.setEmailAddress(emailAddress == null ? null : filter.evaluate(emailAddress));
        account.setOwner(owner);
        account.setGroupName(groupName);
        account.setEnabled(enabled);
        account.setSecured(secured);
        account.setPasswordChangingAllowed(passwordChangingAllowed);
        account.setEmailFileTransferAllowed(emailFileTransferAllowed);
        account.setUsePhoneAuthentication(usePhoneAuthentication);
        account.setIgnorePasswordAgingRules(ignorePasswordAgingRules);
        account.setPhone(phone == null ? null : new Phone(phone));
        account.setAdministration(administration == null ? null : new DomainAdministration(administration));
        account.setUploadsQuota(uploadsQuota == null ? null : new Quota(uploadsQuota));
        account.setDownloadsQuota(downloadsQuota == null ? null : new Quota(downloadsQuota));
        account.setTransfersQuota(transfersQuota == null ? null : new Quota(transfersQuota));
        account.setBindedKeys(bindedKeys == null ? null : (String[])bindedKeys.clone());
        return account;
    }

    public String toString() {
        return name;
    }
}
