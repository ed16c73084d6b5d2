/*
 * Swing view for the group-copy step: a modal dialog with a description banner, one name field and
 * submit and cancel buttons, whose texts come from a Resources bundle and whose keys and layout
 * constraints are read from a static string table filled at class load. The constructor creates
 * the widgets, then init assembles the panels, close handling, key strokes and texts. setVisible
 * stores the listener and blocks on the modal dialog, while the buttons and the window close
 * forward to that listener's onSubmit or onCancel, which decide whether to call setUnvisible. The
 * name, cancelled flag and group list are plain state that the listener writes and reads between
 * those calls.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class GroupCopyDialog implements GroupCopyView {

    private final Resources resources;
    private final JLabel panelDescriptionLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JButton submitButton;
    private final JButton cancelButton;
    private final JDialog dialog;
    private Listener listener;
    private boolean cancelled;
    private Group[] groups;
    private static final Dimension SIZE = new Dimension(480, 200);
    /**
     * Table of 22 strings filled once in the static block below; the rest of the class reads
     * entries only by index, as the bundle name, resource keys, layout constraints and stroke
     * names, so indexes must stay in step with those uses.
     */
    private static final String[] encryptedStrings = new String[22];

    static {
        // Each entry is its literal run through toXorChars and then decryptString; this happens at
        // class load, before any constructor, so the constructor can already read entry 19.
        encryptedStrings[0] = decryptString(toXorChars(""));
        encryptedStrings[1] = decryptString(toXorChars(""));
        encryptedStrings[2] = decryptString(toXorChars(""));
        encryptedStrings[3] = decryptString(toXorChars(""));
        encryptedStrings[4] = decryptString(toXorChars(""));
        encryptedStrings[5] = decryptString(toXorChars(""));
        encryptedStrings[6] = decryptString(toXorChars(""));
        encryptedStrings[7] = decryptString(toXorChars(""));
        encryptedStrings[8] = decryptString(toXorChars(""));
        encryptedStrings[9] = decryptString(toXorChars(""));
        encryptedStrings[10] = decryptString(toXorChars(""));
        encryptedStrings[11] = decryptString(toXorChars(""));
        encryptedStrings[12] = decryptString(toXorChars(""));
        encryptedStrings[13] = decryptString(toXorChars(""));
        encryptedStrings[14] = decryptString(toXorChars(""));
        encryptedStrings[15] = decryptString(toXorChars(""));
        encryptedStrings[16] = decryptString(toXorChars(""));
        encryptedStrings[17] = decryptString(toXorChars(""));
        encryptedStrings[18] = decryptString(toXorChars(""));
        encryptedStrings[19] = decryptString(toXorChars(""));
        encryptedStrings[20] = decryptString(toXorChars(""));
        encryptedStrings[21] = decryptString(toXorChars(""));
    }

    public GroupCopyDialog(Component parent) {
        // Reads the presenter's static flag before the dialog is built, so the flip below inverts
        // the value seen on entry.
        boolean toggled1 = GroupCopyViewPresenter.toggled;
        // The bundle name is table entry 19, and every later text lookup goes through this
        // instance.
        resources = new Resources(encryptedStrings[19]);
        panelDescriptionLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField(20);
        submitButton = new JButton();
        cancelButton = new JButton();
        // All widgets must exist before init runs, because init places them in panels and sets
        // their texts.
        dialog = UITools.createDialog(parent);
        init();
        // flips the shared flag whenever the event counter is non-zero
        if (AbstractEvent.dispatchDepth != 0) {
            GroupCopyViewPresenter.toggled = !toggled1;
        }
    }

    /**
     * Blocks until the dialog is hidden, because init makes it modal; the listener is stored first
     * since the button and close handlers call it while the dialog is open.
     */
    public void setVisible(Listener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Hides and disposes the window and drops the listener, so showing it again needs setVisible
     * with a listener.
     */
    public void setUnvisible() {
        dialog.setVisible(false);
        dialog.dispose();
        listener = null;
    }

    public String getName() {
        return nameField.getText();
    }

    public void setName(String name) {
        nameField.setText(name);
    }

    /**
     * Stays false until a listener sets it; the presenter reads it after setVisible returns to
     * tell a cancel from a submit.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public Group[] getGroups() {
        return groups;
    }

    public void setGroups(Group[] groups) {
        this.groups = groups;
    }

    /**
     * Shows the error over this dialog, then returns focus to the name field, leaving the dialog
     * open for another try.
     */
    public void showBadNameError() {
        MessageDialog.showError(
                dialog,
                resources.getString(encryptedStrings[15]),
                resources.getString(encryptedStrings[16])
        );
        nameField.requestFocus();
    }

    /**
     * The entered name is passed as an argument to the message lookup so the message text can
     * include it.
     */
    public void showNameExistsError(String name) {
        MessageDialog.showError(
                dialog,
                resources.getString(encryptedStrings[20]),
                resources.getString(encryptedStrings[21], name)
        );
        nameField.requestFocus();
    }

    private void init() {
        dialog.setContentPane(createContentPane());
        // Closing does nothing by itself; the listener added next sends the close down the cancel
        // path, so the title-bar close sets the cancelled flag just as the Cancel button does.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(
                new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        GroupCopyDialog.this.windowClosing();
                    }
                }
        );
        // Modal, so setVisible(true) blocks its caller until setUnvisible hides the dialog.
        dialog.setModal(true);
        dialog.setSize(SIZE);
        // A null argument centres the dialog on the screen rather than on the parent.
        dialog.setLocationRelativeTo(null);
        // Strokes attach to the content pane, so this must run after setContentPane above.
        setupStrokes();
        initI18n();
    }

    private void windowClosing() {
        cancelButtonActionPerformed();
    }

    private JComponent createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        // The BorderLayout region names for the three panels come from table entries 13, 14 and
        // 12.
        contentPane.add(createDescriptionPanel(), encryptedStrings[13]);
        contentPane.add(createDataPanel(), encryptedStrings[14]);
        contentPane.add(createButtonBar(), encryptedStrings[12]);
        return contentPane;
    }

    private JPanel createDescriptionPanel() {
        // Alignment 0 is FlowLayout.LEFT, with 12-pixel horizontal and vertical gaps.
        JPanel panel = new JPanel(new FlowLayout(0, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(panelDescriptionLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createDataPanel() {
        JPanel dataPanel = new JPanel(
                new MigLayout(encryptedStrings[1], encryptedStrings[2], encryptedStrings[0])
        );
        dataPanel.add(nameLabel);
        dataPanel.add(nameField);
        dataPanel.setBorder(UITools.createDataBorder());
        return dataPanel;
    }

    private JPanel createButtonBar() {
        JPanel buttonPanel = new JPanel(
                new MigLayout(encryptedStrings[1], encryptedStrings[18], "")
        );
        submitButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        GroupCopyDialog.this.submitButtonActionPerformed();
                    }
                }
        );
        buttonPanel.add(submitButton, encryptedStrings[17]);
        cancelButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        GroupCopyDialog.this.cancelButtonActionPerformed();
                    }
                }
        );
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    /**
     * Both handlers call the stored listener, so they depend on setVisible having set it before
     * the dialog appeared.
     */
    private void submitButtonActionPerformed() {
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    private void setupStrokes() {
        UITools.setupStroke((JComponent) dialog.getContentPane(), 10, encryptedStrings[3], submitButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), 27, encryptedStrings[4], cancelButton.getAction());
    }

    private void initI18n() {
        dialog.setTitle(resources.getString(encryptedStrings[10]));
        panelDescriptionLabel.setText(resources.getString(encryptedStrings[6]));
        nameLabel.setText(resources.getString(encryptedStrings[8]));
        submitButton.setText(resources.getString(encryptedStrings[5]));
        submitButton.setMnemonic(resources.getChar(encryptedStrings[9]));
        cancelButton.setText(resources.getString(encryptedStrings[7]));
        cancelButton.setMnemonic(resources.getChar(encryptedStrings[11]));
        // Runs after the labels are set, since the matched width depends on the button texts.
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    /**
     * Only a one-character text is changed, XORed with 0x57 (87); any other length is returned
     * unchanged and is handled entirely by decryptString.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x57);
        }

        return chars;
    }

    // XOR-decodes the characters in place with a repeating five-value key
    private static String decryptString(char[] chars) {
        // The key repeats every five positions: index 0 uses 3, 1 uses 45, 2 uses 14, 3 uses 70
        // and 4 uses 87, and index 6 wraps to 6 % 5 = 1 and uses 45 again; a one-character input
        // therefore ends up XORed with 87 and then 3.
        for (int i = 0; chars.length > i; ++i) {
            char current = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 87;
            }

            chars[i] = (char) (current ^ key);
        }

        // Interned so that equal results share one String instance.
        return (new String(chars)).intern();
    }

}
