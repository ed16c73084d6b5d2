package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

/**
 * Reloads a domain's accounts and their transfer quotas from the server into the account table.
 */
final class AccountRefresher extends ContextAction {

    private static final String nameKey = "";
    private static final String descriptionKey = "";

    private final String domainName;
    private final AccountTableModel model;

    public AccountRefresher(EventContext context, String domainName, AccountTableModel model) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(model);
        this.model = model;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            AccountsDialog dialog = new AccountsDialog(context, domainName).startDialog();
            model.setAccounts(dialog.getAccounts());
            model.setQuotas(dialog.getAccountMap());
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }
}
