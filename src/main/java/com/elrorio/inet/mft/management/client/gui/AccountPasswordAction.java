package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

/**
 * The account dialog's password button: asks for a new password twice (PasswordConfirmPanel) and keeps it until
 * the account is built; getPassword() is null while none was entered.
 */
final class AccountPasswordAction extends ContextAction {

    private static final String nameKey = "";
    private static final String descriptionKey = "";

    private final String caption;
    private final Account account;
    private char[] password;

    public AccountPasswordAction(EventContext context, String caption, Account account) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(caption);
        this.caption = caption;
        Assert.notNull(account);
        this.account = account;
    }

    public char[] getPassword() {
        return password;
    }

    public void actionPerformed(ActionEvent event) {
        PasswordConfirmPanel panel = new PasswordConfirmPanel(context, caption, account.getLogin());
        StandardDialog dialog = new StandardDialog(null, caption, panel, context);
        if (dialog.confirm()) {
            password = panel.getPassword();
        }
    }
}
