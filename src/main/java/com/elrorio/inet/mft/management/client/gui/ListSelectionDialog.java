/*
 * Dialog that lists the given strings for single selection, preselects the first one, and returns
 * the chosen value through getSelectedItem. DoubleClickAdapter receives the dialog, and accept
 * runs its OK handling for callers in this package. The title resource key and the content
 * constraint are static strings, and the dialog opens at a fixed 400 by 270 size.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public final class ListSelectionDialog extends StandardDialog {

    private static final String title;
    private static final Dimension size;
    private final JList list;

    public ListSelectionDialog(EventContext context, String[] items) {
        super(null, new StringResource(context, title).toString(), new JPanel(new BorderLayout()), context);
        list = new JList<>(items);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With a non-empty array this guarantees a selection; with an empty array getSelectedValue
        // returns null and getSelectedItem throws NullPointerException.
        list.setSelectedIndex(0);
        list.addMouseListener(new DoubleClickAdapter(this));

        getContent().add(new JScrollPane(list), contentConstraint);
        // Clears the inherited packed flag before the explicit size is applied.
        packed = false;
        setSize(size);
        // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window disposes the dialog.
        setDefaultCloseOperation(2);
    }

    public String getSelectedItem() {
        return "" + list.getSelectedValue().toString() + "";
    }

    /**
     * Runs the dialog's OK handling on behalf of callers in this package.
     */
    static void accept(ListSelectionDialog dialog) {
        dialog.onOKAction();
    }

    private static char[] scramble(String s) {
        char[] chars;
        chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= '\u006B';
        return chars;

    }

    /**
     * XORs each character in place with one of five fixed values chosen by index modulo 5, then
     * interns the result.
     */
    private static String unscramble(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = '\163';
                    break;

                case 1:
                    key = 'P';
                    break;

                case 2:
                    key = '|';
                    break;

                case 3:
                    key = 'p';
                    break;

                default:
                    key = 'k';
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return (new String(chars)).intern();
    }

    private static final String contentConstraint;

    static {
        title = unscramble(scramble(""));
        contentConstraint = unscramble(scramble(""));
        size = new Dimension(400, 270);
    }
}
