/*
 * Shows formatted report text in a modal Swing dialog with a read-only text pane, a cancel button
 * and a print button. The constructor builds the components, then init wires the layout,
 * window-close handling, an Escape stroke and localized labels taken from a Resources bundle. show
 * stores the listener and makes the dialog visible; cancel and window closing both call
 * listener.onCancel, and print calls listener.onPrint. The listener therefore decides when hide
 * disposes the dialog. Resource keys and layout constraints come from the static strings table.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.containers.PrintableComponent;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.exception.ExceptionPresenter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.Printable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import net.miginfocom.swing.MigLayout;

/**
 * Default implementation of {@link ReportDataView} that presents data in a dialog.
 */
public class ReportDataDialog implements ReportDataView {

    /**
     * Fixed size of 720 by 590 pixels; init centers the dialog on the screen.
     */
    private static final Dimension SIZE = new Dimension(720, 590);

    /**
     * The bundle name is entry 1 of the strings table.
     */
    private final Resources resources = new Resources(strings[1]);

    private final JDialog dialog;
    private final JTextPane dataPane;
    private final JButton cancelButton;
    private final JButton printButton;

    /**
     * Null until show is called; both button handlers dereference it.
     */
    private Listener listener;

    public ReportDataDialog(Component parent) {
        this.dialog = UITools.createDialog(parent);
        this.dataPane = new JTextPane();
        this.cancelButton = new JButton();
        this.printButton = new JButton();
        init();
    }

    public void show(Listener listener) {
        Assert.notNull(listener);
        // The listener must be stored before setVisible, because a modal dialog starts dispatching
        // button events while setVisible is still blocked.
        this.listener = listener;
        this.dialog.setVisible(true);
    }

    public void hide() {
        // Disposing releases the window and ends the modal wait inside show.
        dialog.dispose();
    }

    public void setData(String contentType, String data) {
        // The content type is set before the text, so that setText parses the data with the editor
        // kit for that type.
        dataPane.setContentType(contentType);
        dataPane.setText(data);
    }

    public Printable asPrintable() {
        // Wraps the live pane, so printing uses whatever text was last set.
        return new PrintableComponent(dataPane);
    }

    public void showPrintError(Exception e) {
        ExceptionPresenter.show(dialog.getParent(), resources.getString(strings[0]), e);
    }

    /**
     * cancelListener is called only after ExceptionPresenter.show returns.
     */
    public void showFormatError(Exception e, Listener cancelListener) {
        ExceptionPresenter.show(dialog.getParent(), resources.getString(strings[7]), e);
        cancelListener.onFormatErrorShown(this);
    }

    private void init() {
        dialog.setContentPane(createContentPane());
        // The window's own close action is disabled; the adapter below sends closing through the
        // cancel path, which leaves disposal to the listener.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                ReportDataDialog.this.windowClosing();
            }
        });
        dialog.setModal(true);
        dialog.setSize(SIZE);
        dialog.setLocationRelativeTo(null);
        // Runs after the content pane exists, because the stroke is registered on that pane.
        initStrokes();
        initI18n();
    }

    private Container createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        // Both BorderLayout positions come from the strings table; entry 6 is also used for the
        // scroll pane inside the data panel.
        contentPane.add(createDataPanel(), strings[6]);
        contentPane.add(createButtonBar(), strings[5]);
        return contentPane;
    }

    private Component createDataPanel() {
        JPanel root = new JPanel(new BorderLayout(0, 0));
        dataPane.setEditable(false);
        root.add(new JScrollPane(dataPane), strings[6]);
        root.setBorder(UITools.createDataBorder());
        return root;
    }

    private JPanel createButtonBar() {
        // Layout and column constraints are entries 3 and 2; the row constraints are empty.
        JPanel p2 = new JPanel(new MigLayout(strings[3], strings[2], ""));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                cancelButtonActionPerformed();
            }
        });
        p2.add(cancelButton, strings[4]);
        printButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                printButtonActionPerformed();
            }
        });
        p2.add(printButton);
        p2.setBorder(UITools.createRecommendedBorder());
        return p2;
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    private void printButtonActionPerformed() {
        listener.onPrint(this);
    }

    private void windowClosing() {
        cancelButtonActionPerformed();
    }

    private void initStrokes() {
        // Binds Escape, under the key name in entry 13, to whatever Action the cancel button
        // returns.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[13], cancelButton.getAction());
    }

    private void initI18n() {
        dialog.setTitle(resources.getString(strings[8]));
        cancelButton.setText(resources.getString(strings[12]));
        cancelButton.setMnemonic(resources.getChar(strings[10]));
        printButton.setText(resources.getString(strings[9]));
        printButton.setMnemonic(resources.getChar(strings[11]));
        // Runs last because the widths depend on the localized texts set just above.
        UITools.makeSameWidth(cancelButton, printButton);
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // Only a one-character input is changed, XORed with 11; longer inputs pass through
        // untouched.
        if (chars.length == 1) chars[0] ^= 11;
        return chars;
    }

    /**
     * Same scheme as the formatter's decoder but with keys 71, 89, 104, 76 and 11 by index mod 5;
     * for example, index 3 uses key 76.
     */
    private static String decodeStrings(char[] input) {
        char[] chars = input;
        int length = input.length;
        for (int i = 0; length > i; i = i + 1) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 11;
                    break;
            }
            char c = chars[i];
            chars[i] = (char) (c ^ key);
        }
        return (new String(chars)).intern();
    }

    /**
     * Holds 14 entries: resource keys for the title, labels, mnemonics and error captions, plus
     * layout constraints and the Escape key name.
     */
    private static final String[] strings;

    static {
        String[] values = new String[14];
        values[0] = decodeStrings(toXorChars(""));
        values[1] = decodeStrings(toXorChars(""));
        values[2] = decodeStrings(toXorChars(""));
        values[3] = decodeStrings(toXorChars(""));
        values[4] = decodeStrings(toXorChars(""));
        values[5] = decodeStrings(toXorChars(""));
        values[6] = decodeStrings(toXorChars(""));
        values[7] = decodeStrings(toXorChars(""));
        values[8] = decodeStrings(toXorChars(""));
        values[9] = decodeStrings(toXorChars(""));
        values[10] = decodeStrings(toXorChars(""));
        values[11] = decodeStrings(toXorChars(""));
        values[12] = decodeStrings(toXorChars(""));
        values[13] = decodeStrings(toXorChars(""));
        strings = values;
    }
}
