/*
 * Shows a modal Swing dialog that asks for the login name of an account copy and reports the
 * user's choice to an AccountCopyView.Listener. setVisible stores the listener and blocks until
 * the dialog is hidden, while the submit button, the cancel button and the window close button all
 * call back into that listener, which either closes the dialog through setUnvisible or shows an
 * error. The login text, the cancelled flag and the accounts array are plain state that the
 * listener reads and writes during and after the blocking call. Labels and mnemonics come from a
 * Resources object looked up with keys from decodedStrings.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Account;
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
import java.awt.event.KeyEvent;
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

/**
 * Dialog for accepting a login name to be used in an account copy operation.
 */
public class AccountCopyDialog implements AccountCopyView {

    /**
     * Fixed width and height in pixels, 480 by 200, applied in init before the dialog is centred.
     */
    private static final Dimension SIZE = new Dimension(480, 200);

    private final Resources resources;

    private final JLabel panelDescriptionLabel;
    private final JLabel loginLabel;
    private final JTextField loginField;

    private final JButton submitButton;
    private final JButton cancelButton;

    private final JDialog dialog;

    /**
     * Set by setVisible and cleared by setUnvisible; the button handlers call it, so it must be
     * set before the dialog is shown.
     */
    private Listener listener;

    /**
     * Only written through setCancelled by the listener; the dialog never resets it itself, so its
     * value after setVisible returns is whatever the listener last stored.
     */
    private boolean cancelled;
    /**
     * Existing accounts held for the listener to check the typed login against; the dialog itself
     * never reads them.
     */
    private Account[] accounts;

    /**
     * All components are created before init runs, because init's content pane, key bindings and
     * texts refer to these fields.
     */
    public AccountCopyDialog(Component parentComponent) {
        super();
        boolean counting = GroupCopyViewPresenter.countingEnabled;
        resources = new Resources(decodedStrings[17]);
        panelDescriptionLabel = new JLabel();
        loginLabel = new JLabel();
        loginField = new JTextField(20);
        submitButton = new JButton();
        cancelButton = new JButton();
        dialog = UITools.createDialog(parentComponent);
        init();
        if (counting) {
            AbstractEvent.counter++;
        }
    }

    /**
     * The listener is stored before the dialog is shown because, the dialog being modal,
     * setVisible(true) blocks this thread until setUnvisible hides it, and every button event in
     * between goes to this listener.
     */
    public void setVisible(Listener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Hides and releases the window, then drops the listener; hiding is what lets a blocked
     * setVisible call return to its caller.
     */
    public void setUnvisible() {
        dialog.setVisible(false);
        dialog.dispose();
        listener = null;
    }

    public String getLogin() {
        return loginField.getText();
    }

    public void setLogin(String login) {
        loginField.setText(login);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public Account[] getAccounts() {
        return accounts;
    }

    public void setAccounts(Account[] accounts) {
        this.accounts = accounts;
    }

    /**
     * Shows the error over the dialog without closing it and puts the caret back in the login
     * field so the user can retype.
     */
    public void showBadLoginError() {
        MessageDialog.showError(dialog, resources.getString(decodedStrings[21]),
            resources.getString(decodedStrings[20]));
        loginField.requestFocus();
    }

    /**
     * Works like showBadLoginError, with the rejected login passed to the resource message as its
     * argument.
     */
    public void showLoginExistsError(String login) {
        MessageDialog.showError(dialog, resources.getString(decodedStrings[1]),
            resources.getString(decodedStrings[0], login));
        loginField.requestFocus();
    }

    /**
     * The content pane must be installed before setupStrokes, which binds keys on it; texts are
     * set last in initI18n.
     */
    private void init() {
        dialog.setContentPane(createContentPane());
        // Closing the window does not hide it directly; the window listener below routes the close
        // button to the cancel handler, so the listener marks the dialog as cancelled and closes
        // it just as the Cancel button does.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                AccountCopyDialog.this.windowClosing();
            }
        });
        // Modal, so setVisible(true) blocks the caller until the dialog is hidden.
        dialog.setModal(true);
        dialog.setSize(SIZE);
        // A null reference centres the dialog on the screen.
        dialog.setLocationRelativeTo(null);
        setupStrokes();
        initI18n();
    }

    private void windowClosing() {
        cancelButtonActionPerformed();
    }

    /**
     * Three regions of a BorderLayout hold the description, the login entry and the buttons, each
     * placed by a constraint string from decodedStrings.
     */
    private JComponent createContentPane() {
        JPanel contentPanel = new JPanel(new BorderLayout(0, 0));
        contentPanel.add(createDescriptionPanel(), decodedStrings[3]);
        contentPanel.add(createDataPanel(), decodedStrings[2]);
        contentPanel.add(createButtonBar(), decodedStrings[4]);
        return contentPanel;
    }

    private JPanel createDescriptionPanel() {
        JPanel descriptionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        descriptionPanel.setBackground(Color.WHITE);
        descriptionPanel.add(panelDescriptionLabel);
        descriptionPanel.setBorder(new ButtomEtchedBorder());
        return descriptionPanel;
    }

    private JPanel createDataPanel() {
        // One row holds the label and a text field of 20 columns; the layout constraints come from
        // decodedStrings.
        JPanel dataPanel = new JPanel(new MigLayout(decodedStrings[14], decodedStrings[19], decodedStrings[18]));
        dataPanel.add(loginLabel);
        dataPanel.add(loginField);
        dataPanel.setBorder(UITools.createDataBorder());
        return dataPanel;
    }

    /**
     * Handlers are added here, so this method must run once per dialog or each click would notify
     * the listener more than once.
     */
    private JPanel createButtonBar() {
        JPanel actionPanel = new JPanel(new MigLayout(decodedStrings[14], decodedStrings[13], ""));
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                submitButtonActionPerformed();
            }
        });
        actionPanel.add(submitButton, decodedStrings[12]);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButtonActionPerformed();
            }
        });
        actionPanel.add(cancelButton);
        actionPanel.setBorder(UITools.createRecommendedBorder());
        return actionPanel;
    }

    /**
     * Only forwards to the listener; whether the dialog closes is decided there.
     */
    private void submitButtonActionPerformed() {
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    /**
     * Binds Enter and Escape on the content pane through UITools, each under its own action name
     * from decodedStrings, to the Action objects of the two buttons.
     */
    private void setupStrokes() {
        UITools.setupStroke(
                (JComponent) dialog.getContentPane(),
                KeyEvent.VK_ENTER,
                decodedStrings[16],
                submitButton.getAction()
        );
        UITools.setupStroke(
                (JComponent) dialog.getContentPane(),
                KeyEvent.VK_ESCAPE,
                decodedStrings[15],
                cancelButton.getAction()
        );

    }

    private void initI18n() {
        dialog.setTitle(resources.getString(decodedStrings[6]));
        panelDescriptionLabel.setText(resources.getString(decodedStrings[5]));
        loginLabel.setText(resources.getString(decodedStrings[11]));
        submitButton.setText(resources.getString(decodedStrings[10]));
        submitButton.setMnemonic(resources.getChar(decodedStrings[8]));
        cancelButton.setText(resources.getString(decodedStrings[7]));
        cancelButton.setMnemonic(resources.getChar(decodedStrings[9]));
        // Runs after the button texts are set, since the preferred widths depend on the text.
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    /**
     * A single-character input gets an extra XOR with '?' before decodeString; inputs of any other
     * length pass through unchanged.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '?';
        }
        return chars;
    }

    /**
     * Restores a string stored in XOR-masked form.
     */
    private static String decodeString(char[] chars) {
        // Each char is XORed with a key chosen by its position modulo 5, so positions 0 and 5
        // share the key '`', positions 1 and 6 share 'I', and so on; the result is interned.
        for (int i = 0; chars.length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = '`';
                    break;
                case 1:
                    key = 'I';
                    break;
                case 2:
                    key = 'M';
                    break;
                case 3:
                    key = '9';
                    break;
                default:
                    key = '?';
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Strings the dialog uses as resource keys, layout constraints and action names, indexed by
     * position; static initialisation fills them before any constructor runs.
     */
    private static final String[] decodedStrings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

}
