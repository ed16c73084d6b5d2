/*
 * Deletes the template selected in a sorted table, after the user confirms. First a
 * DeleteAccountTemplateTask runs under a TaskPerformer. Only after it succeeds does the row leave
 * the local model, and then an AccountTemplatesEvent announces the remaining templates under the
 * owner name. Any failure in that sequence is reported as an ErrorEvent instead of being thrown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DeleteAccountTemplateTask;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * Deletes the account template selected in the table after confirmation.
 */
final class DeleteAccountTemplateAction extends ContextAction {

    private final JTable table;
    private final AccountTemplateTableModel model;
    private final String ownerName;

    public DeleteAccountTemplateAction(EventContext context, String owner, JTable table, AccountTemplateTableModel m) {
        super(context, strings[3], strings[4]);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(m);
        this.model = m;
        Assert.notNull(owner);
        this.ownerName = owner;
    }

    public void actionPerformed(ActionEvent evt) {
        int viewRow = table.getSelectedRow();
        // A value of -1 means no row is selected, so the action does nothing.
        if (viewRow == -1) return;
        // The view row is translated through the table's TableSorter, so the table model must be a
        // TableSorter. For example, if sorting shows model row 4 at view row 0, picking the top
        // row deletes template 4.
        int modelIndex = ((TableSorter) table.getModel()).modelIndex(viewRow);
        AccountTemplate template = model.getTemplate(modelIndex);
        if (!confirmDelete(template)) {
            return;
        }
        // The server-side delete runs before the local removal. If the task throws, the model and
        // the listeners still see the template.
        try {
            deleteTemplate(template);
            model.removeTemplate(modelIndex);
            new AccountTemplatesEvent(context, ownerName, model.toArray()).fire();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    private void deleteTemplate(AccountTemplate template) throws TaskPerformer.ExecutionException {
        // The task is wrapped in a TaskPerformer whose title comes from a string resource, and
        // start runs it. An ExecutionException from start aborts the deletion.
        new TaskPerformer(new StringResource(context, strings[2]).toString(), true, new AbstractTask[]{
                new DeleteAccountTemplateTask(context, ownerName, template.getName())
        }).start();
    }

    private boolean confirmDelete(AccountTemplate templates) {
        return new Confirmation(context, strings[1], strings[0]).show(templates.getName());
    }

    /**
     * A one-character input is XORed once here and then again in decode. Longer inputs pass
     * through unchanged.
     */
    private static char[] prepare(String s) {
        char[] buf = s.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 60;
        }
        return buf;
    }

    /**
     * Each character is XORed with one of five keys picked by its index modulo 5. For example,
     * index 7 uses the case 2 key. The result is interned.
     */
    private static String decode(char[] buf) {
        int len = buf.length;
        for (int i = 0; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 60;
                    break;
            }
            buf[i] = (char) (buf[i] ^ key);
        }
        return new String(buf).intern();
    }

    private static final String[] strings = new String[]{
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

}
