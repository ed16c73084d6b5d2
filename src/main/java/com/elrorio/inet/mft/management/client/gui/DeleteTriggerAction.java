/*
 * Swing action that lets the user pick a trigger in TriggerSelectionDialog and appends it to the
 * TriggerTableModel of a given table. Before showing the dialog it loads the domain descriptors,
 * finds the one matched by DomainNamePredicate, and takes that domain's HttpConfiguration. It
 * turns every element of every upload form into a String-typed ObjectProperty and offers these to
 * the dialog. If the chosen trigger is already in the table, a notification names it and the
 * dialog appears again; cancelling ends the action without any change.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JTable;

final class DeleteTriggerAction extends ContextAction {

    private final JTable table;
    /**
     * Exposed to code in this package through getKey.
     */
    private final String key;

    public DeleteTriggerAction(EventContext context, JTable table, String key) {
        super(context, strings[2], strings[3]);
        Assert.notNull(table);
        this.table = table;
        this.key = key;
    }

    public void actionPerformed(ActionEvent event) {
        int flag = PropertyEditor.flag;

        // The cast requires the table to have been built on a TriggerTableModel.
        TriggerTableModel model = (TriggerTableModel) table.getModel();

        Collection<ObjectProperty> properties = buildProperties();
        // The same dialog instance is shown again on every retry.
        TriggerSelectionDialog dialog = new TriggerSelectionDialog(context, properties);

        // ask again while the chosen trigger is already in the table
        Trigger tr;
        do {
            // showDialog returns true on cancel, which leaves before anything is added.
            if (showDialog(dialog)) return;
            tr = dialog.getTrigger();
            if (!model.contains(tr)) break;
            new Notification(context, strings[5], strings[4], 0).show(tr.getName());
        } while (flag == 0);
        // Reached only once a trigger the model does not yet contain has been chosen.
        model.add(tr);
    }

    /**
     * Any failure while loading or searching, such as a domain or configuration that is not found,
     * is caught and returns the properties collected so far. A null form array leaves the list
     * empty; otherwise the list starts with one general entry followed by one entry per form
     * element.
     */
    private Collection<ObjectProperty> buildProperties() {
        int flag = PropertyEditor.flag;

        Collection<ObjectProperty> properties = new LinkedList<ObjectProperty>();
        try {
            DomainDescriptor[] domains = new DomainLoadTask(context).runAndCheck().getDomains();
            DomainDescriptor domain = (DomainDescriptor) Algorithms.find(domains, new DomainNamePredicate(this));
            HttpConfiguration httpConfig = (HttpConfiguration) Algorithms.find(
                    domain.getConfigurations(),
                    new Instance(HttpConfiguration.class));

            Form[] forms = httpConfig.getUploadForms();
            if (forms == null) return properties;
            properties.add(new ObjectProperty(strings[1], String.class));
            Form[] formArray = forms;
            int cont = formArray.length;

            int i = 0;
            while (i < cont) {
                Form form = formArray[i];
                FormElement[] elements = form.getElements();
                int k = elements.length;

                int j = 0;
                while (j < k) {
                    FormElement element = elements[j];
                    // Each name combines a prefix from strings[0], the form name and the element
                    // name.
                    String name = strings[0] + form.getName() + "" + element.getName();
                    properties.add(new ObjectProperty(name, String.class));
                    j++;
                    if (flag != 0) break;
                }
                i++;
                if (flag != 0) return properties;
            }
            return properties;
        } catch (Throwable th) {
            return properties;
        }
    }

    /**
     * Shows and then disposes the dialog, reading its cancel flag afterwards; true means the user
     * cancelled.
     */
    private boolean showDialog(TriggerSelectionDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();

        if (dialog.isCanceled()) return true;
        return false;
    }

    static String getKey(DeleteTriggerAction action) {
        return action.key;
    }

    /**
     * A one-character input has that character XORed with a fixed value. Inputs of any other
     * length pass through unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] chars;
        chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= '\u006D';
        return chars;

    }

    /**
     * XORs each character in place with one of five fixed values chosen by index modulo 5, then
     * interns the result.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = '\001';
                    break;

                case 1:
                    key = '#';
                    break;

                case 2:
                    key = '\027';
                    break;

                case 3:
                    key = 'J';
                    break;

                default:
                    key = 'm';
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return (new String(chars)).intern();
    }

    /**
     * Six strings: the name prefix, the general property name, the action's two constructor texts,
     * and the notification texts.
     */
    private static final String[] strings;

    static {
        String sa[];
        sa = new String[6];
        sa[0] = decodeString(decodeChars(""));
        sa[1] = decodeString(decodeChars(""));
        sa[2] = decodeString(decodeChars(""));
        sa[3] = decodeString(decodeChars(""));
        sa[4] = decodeString(decodeChars(""));
        sa[5] = decodeString(decodeChars(""));
        strings = sa;
    }
}
