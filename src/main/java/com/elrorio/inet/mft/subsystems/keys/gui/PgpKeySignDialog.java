/*
 * A modal Swing dialog that asks the user to pick which secret key ring should sign a given public
 * key. The controller first fills the dialog through setKey and setSigningKeys, then calls show
 * with a listener. Because the dialog is modal, show blocks until hide disposes it. The submit
 * button, the cancel button and the window's close box all forward to that listener, which can
 * read getSigningKey before closing the dialog. The nested error and exception dialogs use this
 * dialog as their owner and draw their text from the same Resources bundle.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.error.ErrorView;
import com.elrorio.util.gui.error.ExceptionView;
import com.elrorio.util.gui.error.swing.ErrorDialog;
import com.elrorio.util.gui.error.swing.ExceptionDialog;
import com.elrorio.util.gui.tools.UITools;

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
import java.util.Collection;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class PgpKeySignDialog implements PgpKeySignView {

    /**
     * Fixed 500x200 size set in init; setLocationRelativeTo(null) there then centres the dialog on
     * the screen.
     */
    private static final Dimension SIZE = new Dimension(500, 200);

    private final Resources resources;
    private final JDialog dialog;

    private final JLabel panelDescriptionLabel;
    private final JLabel signingKeysLabel;
    private final JComboBox signingKeysBox;
    private final JButton submitButton;
    private final JButton cancelButton;

    /**
     * Set only by show and called with no null check by every button and close handler, so show
     * must run before any of those events arrive.
     */
    private Listener listener;

    /**
     * All components are built before init, because init adds them to panels, attaches listeners
     * and sets their texts.
     */
    public PgpKeySignDialog(Component parent) {
        this.resources = new Resources(strings[3]);
        this.dialog = UITools.createDialog(parent);
        this.panelDescriptionLabel = new JLabel();
        this.signingKeysLabel = new JLabel();
        this.signingKeysBox = new JComboBox();
        this.submitButton = new JButton();
        this.cancelButton = new JButton();
        init();
    }

    /**
     * Assert.notNull rejects a null listener. The listener is stored before setVisible because on
     * a modal dialog that call blocks, and the handlers need the listener during that time.
     */
    public void show(Listener listener) {
        Assert.notNull(listener);

        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Disposing a modal dialog also makes the blocked setVisible call in show return to its
     * caller.
     */
    public void hide() {
        dialog.dispose();
    }

    /**
     * Uses the key's first user ID. Iterator.next throws if the key has none. The ID is
     * HTML-prepared before it is inserted into the localized description text.
     */
    public void setKey(PGPPublicKey key) {
        String keyId = key.getUserIDs().next().toString();
        panelDescriptionLabel.setText(resources.getString(strings[15], resources.prepareHTML(keyId)));
    }

    /**
     * Clearing the box first makes repeated calls replace the list rather than append to it. The
     * first item added to an empty combo model becomes selected, so an empty collection leaves no
     * selection.
     */
    public void setSigningKeys(Collection<PGPSecretKeyRing> keys) {
        signingKeysBox.removeAllItems();
        for (PGPSecretKeyRing key : keys) {
            signingKeysBox.addItem(key);
            if (enabled) {
                break;
            }
        }
    }

    /**
     * A cast is needed because the combo box is raw. It returns null when the box holds no items.
     */
    public PGPSecretKeyRing getSigningKey() {
        return (PGPSecretKeyRing) signingKeysBox.getSelectedItem();
    }

    /**
     * Each call builds a new dialog owned by this one, so it appears over it.
     */
    public ErrorView getNoKeysErrorView() {
        return new NoKeysErrorDialog();
    }

    public ExceptionView getExceptionView() {
        return new SigningKeyExceptionDialog();
    }

    /**
     * Passes this view to the listener so it can call getSigningKey and decide whether to hide.
     */
    public void submitButtonActionPerformed() {
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    /**
     * Closing the window counts as cancelling. DO_NOTHING_ON_CLOSE, set in init, leaves the dialog
     * open until the listener calls hide.
     */
    public void windowClosing() {
        cancelButtonActionPerformed();
    }

    // Restores the obfuscated string constants.
    private static char[] encodeChars(final String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1)
            chars[0] ^=0x39;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++)
            chars[i] ^= ((i % 5) == 0 ? 0x5A : ((i % 5) == 1 ? 0x61 : ((i % 5) == 2 ? 0x1A :
                ((i % 5) == 3 ? 0x67 : 0x39))));
        return new String(chars).intern();
    }
    
    public static boolean enabled = false;

    /**
     * Order matters: setupStrokes casts and binds keys on the content pane, so the pane must be
     * installed first. Texts are applied last, once the buttons exist in their bar.
     */
    private void init() {
        dialog.setContentPane(createContentPane());
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                PgpKeySignDialog.this.windowClosing();
            }
        });
        dialog.setModal(true);
        dialog.setSize(SIZE);
        dialog.setLocationRelativeTo(null);
        setupStrokes();
        initI18n();
        {
            if (enabled) AbstractEvent.dispatchDepth++;
        }
    }

    /**
     * Places the description header, the key chooser and the button bar into the three regions of
     * a gapless BorderLayout, using constraint keys from the string table.
     */
    private JComponent createContentPane() {
        JPanel content = new JPanel(new BorderLayout(0, 0));
        content.add(createDescriptionPanel(), strings[8]);
        content.add(createDataPanel(), strings[6]);
        content.add(createButtonBar(), strings[7]);

        return content;
    }

    private JPanel createDescriptionPanel() {
        // White background and an etched bottom border set the header apart from the data area
        // below it.
        JPanel descriptionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        descriptionPanel.setBackground(Color.WHITE);
        descriptionPanel.add(panelDescriptionLabel);
        descriptionPanel.setBorder(new ButtomEtchedBorder());

        return descriptionPanel;
    }

    private JPanel createDataPanel() {
        JPanel dataPanel = new JPanel(new MigLayout(strings[1], strings[5], strings[4]));
        dataPanel.add(signingKeysLabel);
        // Without this renderer the combo box would show each ring's toString. With it, each ring
        // is shown by its first user ID.
        signingKeysBox.setRenderer(new PGPSecretKeyRingListCellRenderer());
        dataPanel.add(signingKeysBox);
        dataPanel.setBorder(UITools.createDataBorder());

        return dataPanel;
    }

    private JPanel createButtonBar() {
        // Both buttons share one cell constraint, and initI18n later gives them equal widths.
        JPanel buttonBar = new JPanel(new MigLayout(strings[1], strings[2], ""));

        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                submitButtonActionPerformed();
            }
        });
        buttonBar.add(submitButton, strings[0]);

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButtonActionPerformed();
            }
        });
        buttonBar.add(cancelButton, strings[0]);
        buttonBar.setBorder(UITools.createRecommendedBorder());
        return buttonBar;
    }

    private void setupStrokes() {
        // Registers keystroke bindings on the content pane, keyed by names from the string table.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[17], submitButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[16], submitButton.getAction());
    }

    private void initI18n() {
        dialog.setTitle(resources.getString(strings[10]));
        signingKeysLabel.setText(resources.getString(strings[9]));
        submitButton.setText(resources.getString(strings[13]));
        // Mnemonics come from the bundle as single characters, so each language can pick a letter
        // that is in its own label.
        submitButton.setMnemonic(resources.getChar(strings[14]));
        cancelButton.setText(resources.getString(strings[11]));
        cancelButton.setMnemonic(resources.getChar(strings[12]));
        // Runs after both labels are set, since the preferred widths depend on the text.
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    /**
     * Exception dialog owned by the signing dialog. Its texts are looked up in the outer Resources
     * bundle.
     */
    public class SigningKeyExceptionDialog extends ExceptionDialog {

        /**
         * This table hides the outer strings array inside this class. Indexes 0 to 5 are used by
         * initI18n and the show/hide details text methods.
         */
        private static final String[] strings = new String[] { decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars(""))
        };

        public SigningKeyExceptionDialog() {
            super(PgpKeySignDialog.this.dialog);
        }

        @Override
        protected void initI18n() {
            dialog.setTitle(resources.getString(strings[2]));
            messageLabel.setText(resources.getString(strings[5]));
            closeButton.setText(resources.getString(strings[4]));
            closeButton.setMnemonic(resources.getChar(strings[3]));
        }

        @Override
        protected String getHideDetailsText() {
            return resources.getString(strings[1]);
        }

        @Override
        protected String getShowDetailsText() {
            return resources.getString(strings[0]);
        }

        private static char[] encodeChars(final String in) {
            char[] chars = in.toCharArray();
            if (chars.length == 1)
                chars[0] ^= 0x49;
            return chars;
        }

        private static String decodeString(char[] chars) {
            for (int i = 0; i < chars.length; i++)
                chars[i] ^= ((i % 5) == 0 ? 0x3B : ((i % 5) == 1 ? 0x44 : ((i % 5) == 2 ? 0x34 :
                    ((i % 5) == 3 ? 0x03 : 0x49))));
            return new String(chars).intern();
        }
    }
    
    private static final String[] strings;
    static {
        strings = new String[] { decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars(""))
        };
    }

    public class NoKeysErrorDialog extends ErrorDialog {

        /**
         * This class's own two-entry table. Index 0 is the message key and index 1 the title key.
         */
        private static final String[] strings = new String[] { decodeString(encodeChars("")),
            decodeString(encodeChars(""))
        };

        public NoKeysErrorDialog() {
            super(PgpKeySignDialog.this.dialog);
        }

        @Override
        protected String getMessage() {
            return resources.getString(strings[0]);
        }

        @Override
        protected String getTitle() {
            return resources.getString(strings[1]);
        }

        private static char[] encodeChars(final String in) {
            char[] chars = in.toCharArray();
            if (chars.length == 1)
                chars[0] ^= 0x54;
            return chars;
        }

        private static String decodeString(char[] chars) {
            for (int i = 0; i < chars.length; i++)
                chars[i] ^= ((i % 5) == 0 ? 0x4B : ((i % 5) == 1 ? 0x65 : ((i % 5) == 2 ? 0x17 :
                    ((i % 5) == 3 ? 0x46 : 0x54))));
            return new String(chars).intern();
        }
    }

    /**
     * Static, since it needs no outer instance and could be reused by any list of secret key
     * rings.
     */
    public static class PGPSecretKeyRingListCellRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                      boolean cellHasFocus
        ) {
            // The super call applies the selection and focus colours. The text is then replaced
            // with the user ID and any icon is cleared.
            Component result = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            setText(getId((PGPSecretKeyRing) value));
            setIcon(null);

            return result;
        }

        private String getId(PGPSecretKeyRing object) {
            // getPublicKey gives the ring's master public key, and its first user ID labels the
            // entry.
            return object.getPublicKey().getUserIDs().next().toString();
        }
    }
}
