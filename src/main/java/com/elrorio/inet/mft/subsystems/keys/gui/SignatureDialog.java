/*
 * Modal Swing dialog that lists the signatures on a public key as formatted text. A caller fills
 * it with setKey and setSignatures, then calls show, which stores the listener and blocks while
 * the modal dialog is visible. The submit button and the window close box both go to
 * submitButtonActionPerformed, which hands control back through listener.onSubmit, and Enter and
 * Escape are registered with the button's action. The dialog never closes itself: only hide
 * disposes it. All user-visible text comes from a Resources bundle read through keys in the
 * STRINGS table, which a static initializer builds once.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.HexFormat;
import com.elrorio.util.Resources;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import net.miginfocom.swing.MigLayout;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;

public class SignatureDialog implements SigatureView {

    /**
     * Fixed initial size in pixels, applied in init before the dialog is centered.
     */
    private static final Dimension SIZE = new Dimension(500, 360);
    /**
     * Pattern for signature creation dates; it is assigned in the static initializer, not at the
     * declaration.
     */
    private static final String DATE_FORMAT;
    private final Resources resources;
    private final JDialog dialog;
    private final JLabel panelDescriptionLabel;
    private final JTextPane signaturesPane;
    private final JButton submitButton;

    /**
     * Set on each show call and read by submitButtonActionPerformed; it is null until show has
     * run.
     */
    private SigatureView.Listener listener;

    public SignatureDialog(Component parent) {
        // The final components are created before init because init and its helpers wire these
        // fields into panels and listeners.
        this.resources = new Resources(STRINGS[18]);
        this.dialog = UITools.createDialog(parent);
        this.panelDescriptionLabel = new JLabel();
        this.signaturesPane = new JTextPane();
        this.submitButton = new JButton();
        init();
    }

    public void show(SigatureView.Listener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        // The listener is stored before setVisible because the dialog is modal and callbacks can
        // fire while this call is still blocked.
        dialog.setVisible(true);
    }

    public void hide() {
        // Disposing the modal dialog also ends the blocking setVisible call inside show.
        dialog.dispose();
    }

    public void setKey(PGPPublicKey key) {
        // Only the first user ID is shown, so the key must carry at least one; next() on an empty
        // iterator throws.
        String userId = key.getUserIDs().next().toString();
        panelDescriptionLabel.setText(resources.getString(STRINGS[31], resources.prepareHTML(userId)));
    }

    public void setSignatures(Collection<PGPSecretKeyRing> secretKeys, Collection<PGPSignature> signatures) {
        // The output is a header, one formatted entry per signature, then a footer; with no
        // signatures only the header and footer remain.
        StringBuilder text = new StringBuilder(resources.getString(STRINGS[15]));
        // A new formatter on each call keeps this method free of shared SimpleDateFormat state.
        DateFormat formatter = new SimpleDateFormat(DATE_FORMAT);

        // Entries are numbered from 1: the post-increment passes 1 to the first entry, 2 to the
        // second, and so on.
        int label = 1;
        for (PGPSignature signature : signatures) {
            // Each entry fills the STRINGS[17] template with the number, the signer text from
            // findSigningKey, the creation time, the localized type and the signature version.
            text.append(
                    resources.getString(
                            STRINGS[17],
                            label++,
                            resources.prepareHTML(findSigningKey(signature, secretKeys)),
                            formatter.format(signature.getCreationTime()),
                            getSignatureType(signature),
                            signature.getVersion()
                    )
            );
        }
        text.append(resources.getString(STRINGS[16]));

        // The whole pane text is replaced, so repeated calls do not pile up entries.
        signaturesPane.setText(text.toString());
    }

    public void submitButtonActionPerformed() {
        // This only notifies; hiding the dialog is left to the listener.
        listener.onSubmit(this);
    }

    public void windowClosing() {
        // Closing the window is treated the same as pressing the submit button.
        submitButtonActionPerformed();
    }

    private void init() {
        dialog.setContentPane(createContentPane());

        // DO_NOTHING_ON_CLOSE stops Swing from hiding the dialog itself, so the close box goes
        // only through the window listener below.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(
                new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        SignatureDialog.this.windowClosing();
                    }
                }
        );
        // Modal, so show blocks until hide disposes the dialog.
        dialog.setModal(true);

        dialog.setSize(SIZE);
        // Passing null centers the dialog on the screen.
        dialog.setLocationRelativeTo(null);

        // setupStrokes must come after setContentPane, because it binds keys on the content pane,
        // which it casts to JComponent.
        setupStrokes();
        initI18n();
    }

    private JComponent createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(createDescriptionPanel(), STRINGS[30]);
        contentPane.add(createDataPanel(), STRINGS[27]);
        contentPane.add(createButtonBar(), STRINGS[29]);
        return contentPane;
    }

    private JPanel createDescriptionPanel() {
        // A left-aligned flow with 12-pixel gaps on a white background holds the description label
        // that setKey fills.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);

        panel.add(panelDescriptionLabel);
        panel.setBorder(new ButtomEtchedBorder());

        return panel;
    }

    private JPanel createDataPanel() {
        JPanel dataPanel = new JPanel(new BorderLayout(0, 0));

        // Read-only: the pane only displays the text built by setSignatures.
        signaturesPane.setEditable(false);
        signaturesPane.setContentType(STRINGS[28]);

        dataPanel.add(new JScrollPane(signaturesPane), STRINGS[27]);
        dataPanel.setBorder(UITools.createDataBorder());
        return dataPanel;
    }

    private JPanel createButtonBar() {
        JPanel buttonsPanel = new JPanel(new MigLayout(STRINGS[26], STRINGS[25], ""));

        // The button only forwards to submitButtonActionPerformed and holds no logic of its own.
        submitButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        submitButtonActionPerformed();
                    }
                }
        );
        buttonsPanel.add(submitButton, STRINGS[24]);

        buttonsPanel.setBorder(UITools.createRecommendedBorder());
        return buttonsPanel;
    }

    private void setupStrokes() {
        // Enter and Escape are both bound on the content pane to the submit button's action.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, STRINGS[22], submitButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, STRINGS[23], submitButton.getAction());
    }

    private void initI18n() {
        dialog.setTitle(resources.getString(STRINGS[19]));
        submitButton.setText(resources.getString(STRINGS[21]));
        // The mnemonic character comes from the same bundle as the button label, so both follow
        // the same resources.
        submitButton.setMnemonic(resources.getChar(STRINGS[20]));
    }

    /**
     * Returns the signer's first user ID when one of the given secret rings holds the signature's
     * key; otherwise it returns a hex rendering of the key ID.
     */
    private String findSigningKey(PGPSignature signature, Collection<PGPSecretKeyRing> ringCollection) {
        long keyId = signature.getKeyID();
        // KeyId matches a ring whose getSecretKey(keyId) is non-null; null is passed as the
        // default for when no ring matches.
        PGPSecretKeyRing secret = Algorithms.find(ringCollection, new SignatureDialog$KeyId(keyId), null);
        // The int cast keeps only the low 32 bits, so key ID 0x1122334455667788 becomes
        // 0x55667788, which BigEndianBits writes into a 4-byte array and HexFormat formats with a
        // space separator argument.
        return secret != null ? secret.getSecretKey(keyId).getUserIDs().next().toString() : HexFormat.formatData(new BigEndianBits().putInt((int)keyId, new byte[4], 0), " ");
    }

    private String getSignatureType(PGPSignature signature) {
        // Maps each PGPSignature type constant to a localized label; any other type value falls
        // through to the default label.
        switch (signature.getSignatureType()) {
            case PGPSignature.BINARY_DOCUMENT: {
                return resources.getString(STRINGS[13]);
            }
            case PGPSignature.CANONICAL_TEXT_DOCUMENT: {
                return resources.getString(STRINGS[6]);
            }
            case PGPSignature.STAND_ALONE: {
                return resources.getString(STRINGS[1]);
            }
            case PGPSignature.DEFAULT_CERTIFICATION: {
                return resources.getString(STRINGS[8]);
            }
            case PGPSignature.NO_CERTIFICATION: {
                return resources.getString(STRINGS[10]);
            }
            case PGPSignature.CASUAL_CERTIFICATION: {
                return resources.getString(STRINGS[3]);
            }
            case PGPSignature.POSITIVE_CERTIFICATION: {
                return resources.getString(STRINGS[11]);
            }
            case PGPSignature.SUBKEY_BINDING: {
                return resources.getString(STRINGS[12]);
            }
            case PGPSignature.PRIMARYKEY_BINDING: {
                return resources.getString(STRINGS[9]);
            }
            case PGPSignature.DIRECT_KEY: {
                return resources.getString(STRINGS[5]);
            }
            case PGPSignature.KEY_REVOCATION: {
                return resources.getString(STRINGS[0]);
            }
            case PGPSignature.SUBKEY_REVOCATION: {
                return resources.getString(STRINGS[7]);
            }
            case PGPSignature.CERTIFICATION_REVOCATION: {
                return resources.getString(STRINGS[2]);
            }
            case PGPSignature.TIMESTAMP: {
                return resources.getString(STRINGS[14]);
            }
            default: {
                return resources.getString(STRINGS[4]);
            }
        }
    }

    // XOR key used to decode the obfuscated string table
    private static final char[] SCRAMBLE_KEY = {127, 22, 20, 77, 111};

    /**
     * Strings read by position throughout the class as resource keys and layout constraints; the
     * static initializer fills them once.
     */
    private static final String[] STRINGS;

    static {
        // This block runs after SCRAMBLE_KEY is set because static initializers execute in textual
        // order, and unscramble reads that key; moving the block above the key's declaration would
        // leave it null.
        String[] table = new String[32];
        DATE_FORMAT = unscramble(toScrambledChars(""));
        table[0] = unscramble(toScrambledChars(""));
        table[1] = unscramble(toScrambledChars(""));
        table[2] = unscramble(toScrambledChars(""));
        table[3] = unscramble(toScrambledChars(""));
        table[4] = unscramble(toScrambledChars(""));
        table[5] = unscramble(toScrambledChars(""));
        table[6] = unscramble(toScrambledChars(""));
        table[7] = unscramble(toScrambledChars(""));
        table[8] = unscramble(toScrambledChars(""));
        table[9] = unscramble(toScrambledChars(""));
        table[10] = unscramble(toScrambledChars(""));
        table[11] = unscramble(toScrambledChars(""));
        table[12] = unscramble(toScrambledChars(""));
        table[13] = unscramble(toScrambledChars(""));
        table[14] = unscramble(toScrambledChars(""));
        table[15] = unscramble(toScrambledChars(""));
        table[16] = unscramble(toScrambledChars(""));
        table[17] = unscramble(toScrambledChars(""));
        table[18] = unscramble(toScrambledChars(""));
        table[19] = unscramble(toScrambledChars(""));
        table[20] = unscramble(toScrambledChars(""));
        table[21] = unscramble(toScrambledChars(""));
        table[22] = unscramble(toScrambledChars(""));
        table[23] = unscramble(toScrambledChars(""));
        table[24] = unscramble(toScrambledChars(""));
        table[25] = unscramble(toScrambledChars(""));
        table[26] = unscramble(toScrambledChars(""));
        table[27] = unscramble(toScrambledChars(""));
        table[28] = unscramble(toScrambledChars(""));
        table[29] = unscramble(toScrambledChars(""));
        table[30] = unscramble(toScrambledChars(""));
        table[31] = unscramble(toScrambledChars(""));
        STRINGS = table;
    }

    /**
     * Single-character strings get an extra XOR with 0x6f before unscramble, and longer ones pass
     * through unchanged; toCharArray gives a fresh array that unscramble then changes in place.
     */
    private static char[] toScrambledChars(String str) {
        char[] one = str.toCharArray();
        if (one.length == 1) {
            one[0] ^= 0x6f;
        }
        return one;
    }

    /**
     * XORs each char with SCRAMBLE_KEY, cycled by index modulo 5, so index 7 uses SCRAMBLE_KEY[2];
     * the argument array is changed in place, and the result is interned.
     */
    private static String unscramble(final char[] ciph) {
        int len = ciph.length;
        char[] bytes = ciph;
        for (int i = 0; i < len; i++) {
            bytes[i] ^= (SCRAMBLE_KEY[(i % 5)]);
        }
        return new String(bytes).intern();
    }
}
