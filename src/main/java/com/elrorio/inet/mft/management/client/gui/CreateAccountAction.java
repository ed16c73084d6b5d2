/*
 * Turns a user request into a stored account template for one target. It first loads the target's
 * admin logins, groups and descriptor names, and the aliases held in the keystore. It passes these
 * to an AccountManagerPresenter dialog and builds a template from the dialog's input. It then
 * stores that template on the target through a TaskPerformer. After a store that does not throw,
 * the template is added to the shared table model and an AccountTemplatesEvent carries the model's
 * whole contents. Failures while loading or storing are reported as ErrorEvents and not rethrown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StoreAccountTemplateTask;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class CreateAccountAction extends ContextAction {

    /**
     * Built once at class load by passing each literal through decodeChars and then decodeString.
     * Index 2 and index 3 go to the superclass, index 0 is the dialog title key, index 1 is the
     * task title key, and indexes 4 and 5 are the notification keys.
     */
    private static final String[] labels = new String[]{
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };
    /**
     * Table model shared with the view; it gains the new template only after the store task has
     * run without throwing.
     */
    private final AccountTemplateTableModel profile;
    private final String target;

    /**
     * Both target and profile are checked for null by Assert before they are assigned.
     */
    public CreateAccountAction(EventContext context, String target, AccountTemplateTableModel profile) {
        super(context, labels[2], labels[3]);
        Assert.notNull(profile);
        this.profile = profile;
        Assert.notNull(target);
        this.target = target;
    }

    public void actionPerformed(ActionEvent actionevent) {
        int i = AccountTools.earlyExit;
        try {
            // All four inputs are loaded before the dialog opens; if any lookup throws, the dialog
            // is never shown and the outer catch reports the error.
            String[] admins = AccountTools.getAdminLogins(target, context);
            Group[] groups = AccountTools.getGroups(target, context);
            KeystoreManager kmanager = KeystoreManager.load(context);
            String[] names = new ResourceEvent2(context, target).dispatch().getDescriptorNames();
            AccountManagerPresenter presenter = new AccountManagerPresenter(context, admins, groups, getAliases2(kmanager), names);
            presenter.setTitle(new StringResource(context, labels[0]).toString());
            // Each pass opens the dialog again and disposes it; the body runs only while
            // showDialog returns false, and a template stored without an exception returns out of
            // the method.
            while (!showDialog(presenter)) {
                try {
                    AccountTemplate template = presenter.toTemplate();
                    // A template the model already holds triggers a notification naming it; when i
                    // is 0 the loop reopens the dialog without storing, otherwise execution falls
                    // through to the store.
                    if (profile.containsTemplate(template)) {
                        notifyCreated(template);
                        if (i == 0) {
                            continue;
                        }
                    }
                    // The store runs first, so a failing task leaves both the model and the
                    // listeners untouched.
                    runTask(template);
                    profile.addTemplate(template);
                    new AccountTemplatesEvent(context, target, profile.toArray()).fire();
                    return;
                } catch (Throwable t) {
                    new ErrorEvent(context, t, true).fire();
                }
            }
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    /**
     * Wraps a single StoreAccountTemplateTask in a TaskPerformer; an ExecutionException from start
     * propagates to the caller's inner catch.
     */
    private void runTask(AccountTemplate template) throws TaskPerformer.ExecutionException {
        new TaskPerformer(new StringResource(context, labels[1]).toString(), true, new AbstractTask[]{new StoreAccountTemplateTask(context, target, template)}).start();
    }

    /**
     * Reads the confirmation flag after dispose, so the presenter must keep that state after its
     * window is released.
     */
    private boolean showDialog(AccountManagerPresenter presenter) {
        presenter.setVisible(true);
        presenter.dispose();
        return presenter.isConfirmed();
    }

    private void notifyCreated(AccountTemplate template) {
        new Notification(context, labels[4], labels[5]).show(template.getName());
    }

    /**
     * Certificate aliases come first, followed by public-key aliases, and duplicates are kept; for
     * example, two certificate aliases and one public-key alias give an array of three with the
     * certificate aliases at indexes 0 and 1.
     */
    private String[] getAliases2(KeystoreManager keystore) {
        List list = new ArrayList(Arrays.asList(keystore.getCertificateMap().getAliases()));
        list.addAll(Arrays.asList(keystore.getPublicKeyMap().getAliases()));
        return (String[]) (String[]) (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * Only an input of exactly one char is changed, by XOR with a fixed constant; any other length
     * is returned as is.
     */
    private static char[] decodeChars(String name) {
        char[] a = name.toCharArray();
        if (a.length == 1) {
            a[0] ^= 0x16;
        }
        return a;
    }

    /**
     * XORs each char in place with a key chosen by index mod 5, so the keys repeat every five
     * chars (index 7 gives 7 % 5 = 2, which selects 14); the result is interned.
     */
    private static String decodeString(char[] a) {
        for (int i = 0, n; i < (n = a.length); ++i) {
            a[i] = (char) (a[i] ^ ((char) (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 22 : 20) : 14) : 72) : 3)));
        }
        return new String(a).intern();
    }
}
