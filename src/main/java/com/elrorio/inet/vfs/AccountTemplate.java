package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;

import java.util.Date;

/**
 * The settings a new account takes: its resources and the defaults of its properties. Text that holds variables
 * (the user name, the real paths of local resources) is completed by a filter when the account is created.
 */
public class AccountTemplate extends AccountSettings {

    private String name;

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
