/*
 * Lets a user add one account to a service through an edit dialog. actionPerformed first fetches
 * the service's admin logins, groups, keystore aliases and descriptor names, and builds an
 * AccountEditPanel2 from them and the template rows. It then reopens the dialog until it is
 * cancelled or an account has been stored. An accepted account goes through PasswordValidation and
 * then AccountUpdateTask, and only after both succeed is it added to the local AccountTableModel.
 * Validation failures become notifications built by showFailure and describeFailure, and other
 * errors are fired as ErrorEvents on the shared EventContext.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class AccountImportAction extends ContextAction {

    /**
     * Entries are used by position. 5 and 6 give the action's title and description, 4 the dialog
     * title and 1 the notification title. 0, 2, 3 and 12 are notification messages, 7, 8, 10 and
     * 11 are rule texts, and 9 is the separator between rule texts. Each entry goes through both
     * decode overloads at class load.
     */
    private final static String[] strings = {
        decode(decode("")),
        decode(decode("")),
        decode(decode("")),
        decode(decode("")),
        decode(decode("")),
        decode(decode("")),
        decode(decode("")),
        decode(decode("")),
        decode(decode("")),
        decode(decode("")),
        decode(decode("")),
        decode(decode("")),
        decode(decode(""))};

    /**
     * Receives the new account, and is also checked for a duplicate login before anything is sent
     * to the service.
     */
    private final AccountTableModel accountStore;
    private final String serviceName;
    /**
     * Template rows, handed to the edit panel as an array each time the action runs.
     */
    private final AccountTemplateTableModel options;

    /**
     * All three arguments are checked non-null with Assert before they are stored.
     */
    public AccountImportAction(EventContext context, String serviceName, AccountTableModel accountStore,
        AccountTemplateTableModel options) {
        super(context, strings[5], strings[6]);
        Assert.notNull(accountStore);
        this.accountStore = accountStore;
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
        Assert.notNull(options);
        this.options = options;
    }

    public void actionPerformed(ActionEvent e) {
        int flag = AccountTools.earlyExit;
        try {
            // All lookups happen before the dialog exists, so a failure in any of them goes to the
            // outer catch and no dialog is shown.
            final String[] logins = AccountTools.getAdminLogins(serviceName, context);
            final Group[] groups = AccountTools.getGroups(serviceName, context);
            final KeystoreManager keystores = KeystoreManager.load(context);
            final String[] descriptorNames =
                new ResourceEvent2(context, serviceName).dispatch().getDescriptorNames();
            AccountEditPanel2 panel = new AccountEditPanel2(context, logins, groups,
                collectAliases(keystores), descriptorNames, options.toArray());
            StandardDialog dialog = new StandardDialog(null, new StringResource(context,
                strings[4]).toString(), panel, context);
            // Packing is turned off so that this fixed 750 by 550 size is kept.
            dialog.setPacked(false);
            dialog.setSize(new Dimension(750, 550));
            // the dialog is shown again until it is canceled or the account is added
            while (!runDialog(dialog)) {
                // The same panel instance is shown on every pass, so the user's entries stay in
                // place for correction after a failure.
                Account account = panel.createAccount();
                // A login already in the table is reported. When earlyExit is zero the dialog
                // reopens without saving; otherwise the code falls through to validation and the
                // add.
                if (accountStore.containsAccount(account)) {
                    notifyLogin(account);
                    if (flag == 0) {
                        continue;
                    }
                }
                try {
                    // Validation comes first. Only if it passes is the password set on the
                    // account, the account sent with AccountUpdateTask and added to the table, and
                    // the action ended.
                    PasswordValidation command =
                        new PasswordValidation(context, serviceName, account, panel.getPassword(), false);
                    command.perform();
                    account.setPassword(panel.getPassword());
                    AccountUpdateTask task = new AccountUpdateTask(context, serviceName, account);
                    task.execute();
                    accountStore.addAccount(account);
                    return;
                } catch (PasswordValidationException failure) {
                    showFailure(failure);
                } catch (Throwable th) {
                    ErrorEvent errorEvent = new ErrorEvent(context, th, true);
                    errorEvent.fire();
                }
            }
        } catch (Throwable th) {
            // Reports failures from the lookups and dialog setup that precede the loop.
            ErrorEvent errorEvent = new ErrorEvent(context, th, true);
            errorEvent.fire();
        }
    }

    /**
     * Picks the message by what the exception carries: reason plus rule list, reason only, or rule
     * list only. With earlyExit at zero, only the first matching case is shown.
     */
    private void showFailure(PasswordValidationException failure) {
        int flag = AccountTools.earlyExit;
        if ((failure.getReason() != null) && (failure.hasRuleViolations())) {
            new Notification(context, strings[1], strings[0]).show(
                new Object[] {failure.getReason(), describeFailure(failure)});
            if (flag == 0) {
                return;
            }
        }
        if (failure.getReason() != null) {
            new Notification(context, strings[1], strings[2]).show(new Object[] {failure.getReason()});
            if (flag == 0) {
                return;
            }
        }
        if (failure.hasRuleViolations()) {
            new Notification(context, strings[1], strings[3]).show(new Object[] {describeFailure(failure)});
        }
    }

    /**
     * Joins the text of each violated rule, with the strings[9] separator only between entries.
     * For example, length and digit violations give the length text, the separator, then the digit
     * text.
     */
    private String describeFailure(PasswordValidationException failure) {
        StringBuffer sb = new StringBuffer();
        if (failure.isLengthViolated()) {
            sb.append(new StringResource(context, strings[7]));
        }
        if (failure.isCaseViolated()) {
            sb.append(sb.length() > 0 ? strings[9] : "");
            sb.append(new StringResource(context, strings[8]));
        }
        if (failure.isDigitViolated()) {
            sb.append(sb.length() > 0 ? strings[9] : "");
            sb.append(new StringResource(context, strings[11]));
        }
        if (failure.isCaseViolated()) {
            sb.append(sb.length() > 0 ? strings[9] : "");
            sb.append(new StringResource(context, strings[10]));
        }
        return sb.toString();
    }

    /**
     * Disposes the dialog once setVisible returns and then reports isCanceled. The caller loops
     * while this is false.
     */
    private boolean runDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private void notifyLogin(Account account) {
        // The login fills the argument slot of the strings[12] message.
        new Notification(context, strings[1], strings[12]).show(account.getLogin());
    }

    private String[] collectAliases(KeystoreManager keystores) {
        // Certificate aliases come first, then public key aliases. An alias present in both maps
        // appears twice.
        List keys = new ArrayList(Arrays.asList(keystores.getCertificateMap().getAliases()));
        keys.addAll(Arrays.asList(keystores.getPublicKeyMap().getAliases()));
        return (String[])keys.toArray(new String[keys.size()]);
    }

    // Decodes an obfuscated string constant.
    private static char[] decode(String s) {
        // Only a one-character input is changed here, by a single XOR. Longer inputs pass through
        // to the positional pass unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 'I');
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each char is XORed with one of five keys chosen by index mod 5. The result is interned,
        // so equal results share one String.
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] =
                (char)(chars[i] ^ (i % 5 == 0 ? '\006' : (i % 5 == 1 ? '}' : (i % 5 == 2 ? 'm' :
                                                                              (i % 5 == 3 ? ' ' : 'I')))));
        }
        return new String(chars).intern();
    }

}
