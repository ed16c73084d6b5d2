package com.elrorio.inet.mft.subsystems.quota;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;

import java.util.Map;
import java.util.Set;

/**
 * Store and manage quotas for all accounts.
 */
public class AccountQuotaService$Quotas {


    private final Map oldData;
    private final Map<String, Map<Account, AccountTransferQuota>> data;


    public AccountQuotaService$Quotas(Map data) {
        Assert.notNull(data);
        oldData = data;
        this.data = CollectionTools.newMap();
    }


    public AccountQuotaService$Quotas() {
        this(CollectionTools.newMap());
    }


    public synchronized void add(String domain, Account[] accounts) {
        Map<Account, AccountTransferQuota> dataItem = CollectionTools.newMap();
        data.put(domain, dataItem);
        for (Account account : accounts) {
            Account owner = findOwner(account, accounts);
            AccountTransferQuota ownerQuota = findQuota(domain, owner);
            if (owner != null && ownerQuota == null) {
                ownerQuota = getAccountQuota(domain, owner, true);
                dataItem.put(owner, ownerQuota);
            }
            if (account != owner) {
                AccountTransferQuota quota;
                if (shareOwnerQuotas(owner)) {
                    quota = ownerQuota;
                } else {
                    quota = getAccountQuota(domain, account, true);
                }
                dataItem.put(account, quota);
            }
        }
    }


    /**
     * Removes domain quota.
     *
     * @param domain domain whose quota should be removed.
     */
    public synchronized void remove(Domain domain) {
        data.remove(domain.getName());
    }


    /**
     * Finds quota for given account.
     *
     * @param domain  domain name to which account belongs.
     * @param account account whose quota should be found.
     * @return quota for given account or <code>null</code> if not found.
     */
    public synchronized AccountTransferQuota findQuota(String domain, Account account) {
        Map dataItem = data.get(domain);
        return dataItem != null ? (AccountTransferQuota) dataItem.get(account) : null;
    }


    /**
     * Adds quota of a single account.
     *
     * @param domain         domain name to which account belongs.
     * @param account        account whose quota should be added.
     * @param domainAccounts all accounts.
     */
    public synchronized void add(String domain, Account account, Account[] domainAccounts) {
        Account owner = findOwner(account, domainAccounts);
        AccountTransferQuota ownerQuota = findQuota(domain, owner);
        AccountTransferQuota accountQuota = shareOwnerQuotas(owner) && !account.equals(owner) ?
                ownerQuota : getAccountQuota(domain, account, false);
        Map dataItem = data.get(domain);
        if (dataItem == null) {
            return;
        }
        dataItem.put(account, accountQuota);
        setSubordinatesQuota(dataItem, account, accountQuota);
    }


    /**
     * Removes account quota.
     *
     * @param domain  domain to which account belongs.
     * @param account account whose quota should be removed.
     */
    public synchronized void remove(EventContext domain, Account account) {
        Map dataItem = data.get(domain.getName());
        if (dataItem == null) {
            return;
        }
        removeSubordinatesQuota(dataItem, (AccountTransferQuota) dataItem.remove(account));
    }


    /**
     * Returns quotas for all accounts in given domain.
     *
     * @param domain domain whose accounts quotas should be returned.
     * @return map account-login -> quota object.
     */
    public synchronized Map<String, AccountTransferQuota> getAccountsMap(EventContext domain) {
        return getAccountsMap(domain.getName());
    }


    /**
     * Returns data that should be stored.
     *
     * @return data instance.
     * @throws Exception if any error happens.
     */
    public synchronized Map getData() throws Exception {
        Map result = CollectionTools.newMap();
        for (String domain : data.keySet()) {
            result.put(domain, getAccountsMap(domain));
        }
        return result;
    }


    private void setSubordinatesQuota(Map<Account, AccountTransferQuota> dataItem, Account owner, AccountTransferQuota ownerQuota) {
        for (Map.Entry entry : dataItem.entrySet()) {
            Account account = (Account) entry.getKey();
            if (owner.isOwnerOf(account)) {
                dataItem.put(account, ownerQuota);
            }
        }
    }


    private void removeSubordinatesQuota(Map<Account, AccountTransferQuota> dataItem, AccountTransferQuota ownerQuota) {
        for (Map.Entry entry : dataItem.entrySet()) {
            if (entry.getValue() == ownerQuota) {
                Account owner = (Account) entry.getKey();
                dataItem.put(owner, new AccountTransferQuota(owner));
            }
        }
    }


    private Map<String, AccountTransferQuota> getAccountsMap(String domain) {
        Map dataItem = data.get(domain);
        if (dataItem == null) {
            return CollectionTools.newMap();
        }

        Map<String, AccountTransferQuota> result = CollectionTools.newMap();
        Set<Map.Entry<Account, AccountTransferQuota>> entries = dataItem.entrySet();
        for (Map.Entry<Account, AccountTransferQuota> entry : entries) {
            Account account = entry.getKey();
            result.put(account.getLogin(), entry.getValue());
        }
        return result;

    }


    private Account findOwner(Account account, Account[] accounts) {
        for (Account a : accounts) {
            if (a.isOwnerOf(account)) {
                return a;
            }
        }
        return null;
    }


    private boolean shareOwnerQuotas(Account owner) {
        return owner != null && owner.getAdministration() != null && owner.getAdministration().isShareQuotas();
    }


    private AccountTransferQuota getAccountQuota(String domain, Account account, boolean fromOldData) {
        Map quotas = fromOldData ? (Map) oldData.get(domain) : null;
        AccountTransferQuota oldQuota = quotas != null ? (AccountTransferQuota) quotas.get(account.getLogin()) : null;
        return oldQuota != null ? new AccountTransferQuota(oldQuota, account) : new AccountTransferQuota(account);
    }


}
