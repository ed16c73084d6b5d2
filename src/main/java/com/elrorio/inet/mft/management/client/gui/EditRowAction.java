/*
 * Edits the selected row of a table whose model is an ActionContextModel. The row's ActionContext
 * opens in an ActionEditorDialog, and the edited context is written back to the row unless the
 * dialog was canceled. configure supplies the bean class and property list handed to the dialog;
 * until configure is called, both are null.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditRowAction extends ContextAction {

    private final JTable table;
    /**
     * Set only through configure, which rejects null for both values.
     */
    private ObjectProperty[] properties;
    private Class beanClass;


    public EditRowAction(EventContext context, JTable table) {
        super(context, strings[0], strings[1]);
        Assert.notNull(table);

        this.table = table;
    }


    public void configure(Class beanClass, ObjectProperty[] properties) {
        Assert.notNull(beanClass);
        this.beanClass = beanClass;

        Assert.notNull(properties);
        this.properties = properties;
    }


    public void actionPerformed(ActionEvent e) {

        // getSelectedRow returns -1 when nothing is selected, and in that case the action does
        // nothing.
        int selRowNum = table.getSelectedRow();
        if (selRowNum == -1) {
            return;
        }

        // The cast requires the table's model to be an ActionContextModel; with any other model it
        // throws ClassCastException.
        ActionContextModel atm = (ActionContextModel) table.getModel();
        ActionContext rowCtx = atm.getActionContext(selRowNum);

        ActionEditorDialog dialog = new ActionEditorDialog(context, rowCtx, beanClass, properties);
        // A canceled dialog returns early, so the row keeps its previous context.
        if (showEditorDialog(dialog)) {
            return;
        }

        atm.setRowContext(selRowNum, dialog.getActionContext());
    }


    /**
     * Shows the dialog, disposes it, then reports whether it was canceled; the cancel flag is read
     * after dispose.
     */
    private boolean showEditorDialog(ActionEditorDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private static final String[] strings;
    static {
        String[] objArr = new String[2];
        objArr[0] = decode(toChars(""));
        objArr[1] = decode(toChars(""));
        strings = objArr;
    }

    /**
     * A one-character input gets an extra XOR with the key that decode applies at positions 4, 9,
     * 14 and so on.
     */
    private static char [] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'h';
        }
        return chars;
    }

    // Decodes an encoded string constant.
    private static String decode(char [] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char ch = chars[i];
            switch (i % 5) {
                case 0:
                    ch = (char) (ch ^ 'r');
                    break;
                case 1:
                    ch = (char) (ch ^ '\u0017');
                    break;
                case 2:
                    ch = (char) (ch ^ '*');
                    break;
                case 3:
                    ch = (char) (ch ^ '&');
                    break;
                default:
                    ch = (char) (ch ^ 'h');
                    break;
            }
            chars[i] = ch;
        }
        return new String(chars).intern();
    }
}
