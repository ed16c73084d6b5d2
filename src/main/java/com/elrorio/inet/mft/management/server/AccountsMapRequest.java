package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.Map;

/**
 * Asks the account quota service for the transfer quotas of a domain's accounts, by login.
 */
public class AccountsMapRequest extends AbstractEvent {

    private final Domain domain;
    private Map<String, AccountTransferQuota> accountsMap;

    public AccountsMapRequest(EventContext context, Domain domain) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
    }

    public Domain getDomain() {
        return domain;
    }

    public Map<String, AccountTransferQuota> getAccountsMap() {
        return accountsMap;
    }

    public void setAccountsMap(Map<String, AccountTransferQuota> accountsMap) {
        Assert.notNull(accountsMap);
        this.accountsMap = accountsMap;
        setHandled();
    }

    public AccountsMapRequest execute() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((AccountsMapHandler) handler).handle(this);
    }
}
