/*
 * Shows a PGP keystore as a navigation tree with one child node per public or secret key ring,
 * plus a row of key action buttons. Construction fills the two node lists and the tree from a
 * PgpKeystore, and getKeystore rebuilds a fresh keystore from those lists, so the lists must
 * always mirror the tree. A tree selection change enables or disables buttons according to the
 * selected node type. Showing signatures and signing both take the selected public key and hand
 * it, with every secret key ring held, to the injected presenter or signer; a finished signing
 * writes the signed ring back into the selected node.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.inet.mft.subsystems.keys.gui.PgpKeySigner;
import com.elrorio.inet.mft.subsystems.keys.gui.SignaturePresenter;
import com.elrorio.inet.mft.subsystems.keys.gui.SignaturePresenter$Listener;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import net.miginfocom.swing.MigLayout;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public final class KeystorePanel extends ContextPanel
        implements SignaturePresenter$Listener, PgpKeySigner.Listener, TreeSelectionListener {
    public static boolean interrupted;

    private final SignaturePresenter signaturePresenter;
    private final PgpKeySigner keySigner;

    private final TreeNavigationPane tree;
    /**
     * Holds the PublicKeyDetailsPanel nodes in insertion order; add and remove calls keep it in
     * step with the tree.
     */
    private final List publicKeyNodes;
    /**
     * Holds the SecretKeyNode nodes in insertion order; getSecretKeyRings and getKeystore read it
     * in that order.
     */
    private final List secretKeyNodes;
    private final Action newKeyAction;
    private final JButton newKeyButton;
    private final Action importAction;
    private final JButton importButton;
    private final Action exportAction;
    private final JButton exportButton;
    private final Action deleteAction;
    private final JButton deleteButton;
    private final JButton verifyButton;
    private final JButton signButton;

    /**
     * Built once at class load by running each entry through decodeChars and then decodeString.
     */
    private static final String[] strings = new String[] { 
    		decodeString(decodeChars("")),
    		decodeString(decodeChars("")),
    		decodeString(decodeChars("")),
    		decodeString(decodeChars("")),
    		decodeString(decodeChars("")),
    		decodeString(decodeChars("")),
    		decodeString(decodeChars("")),
    		decodeString(decodeChars("")),
    		decodeString(decodeChars("")),
    		decodeString(decodeChars("")),
    };

    /**
     * The order matters: the tree must exist before loadKeystore adds nodes to it, and the
     * selection listener is only registered in layoutComponents, after loading.
     */
    public KeystorePanel(EventContext context, SignaturePresenter signaturePresenter,
            PgpKeySigner keySigner, PgpKeystore keystore) {
        super(context);
        this.signaturePresenter = signaturePresenter;
        this.keySigner = keySigner;
        this.tree = new TreeNavigationPane(new KeyTreeItem(this.context, strings[5], ""));
        this.publicKeyNodes = new ArrayList();
        this.secretKeyNodes = new ArrayList();
        this.newKeyAction = new ImportKeyAction(this.context, this);
        this.newKeyButton = new JButton(newKeyAction);
        this.importAction = new ExportKeyAction(this.context, this);
        this.importButton = new JButton(importAction);
        this.exportAction = new GenerateKeyAction(this.context, this);
        this.exportButton = new JButton(exportAction);
        this.deleteAction = new RemoveKeyAction(this.context, this);
        this.deleteButton = new JButton(deleteAction);
        this.verifyButton = new JButton();
        this.signButton = new JButton();
        loadKeystore(keystore);
        layoutComponents();
    }

    /**
     * Linear scan that compares the name against each node's toString, public nodes first; for
     * secret nodes toString is the key name. The match is exact and case-sensitive.
     */
    public boolean hasKeyNamed(String keyName) {
        for (int i = 0, l = publicKeyNodes.size(); i < l; i++) {
            if (((PublicKeyDetailsPanel)publicKeyNodes.get(i)).toString().equals(keyName)) {
                return true;
            }
        }

        for (int i = 0, l = secretKeyNodes.size(); i < l; i++) {
            if (((SecretKeyNode)secretKeyNodes.get(i)).toString().equals(keyName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a new keystore on every call, adding all public rings and then all secret rings under
     * their node names, so edits in the tree show up only in keystores fetched afterwards.
     */
    public PgpKeystore getKeystore() {
        final PgpKeystore keystore = new PgpKeystore();

        for (int i = 0, l = publicKeyNodes.size(); i < l; i++) {
            PublicKeyDetailsPanel e = (PublicKeyDetailsPanel) publicKeyNodes.get(i);
            keystore.add(e.getKeyName(), e.getPublicKeyRing());
        }

        for (int i = 0, l = secretKeyNodes.size(); i < l; i++) {
            SecretKeyNode e = (SecretKeyNode) secretKeyNodes.get(i);
            keystore.add(e.getKeyName(), e.getSecretKeyRing());
        }        
        return keystore;
    }

    /**
     * Casts whatever node the tree reports as selected, including the root item.
     */
    public JPanel getSelectedPanel() {
        return (JPanel) tree.getSelectedNode();
    }

    public void addPublicKey(String keyName, PGPPublicKeyRing publicKeyRing) {
        PublicKeyDetailsPanel node = new PublicKeyDetailsPanel(context, keyName, publicKeyRing);
        tree.addNode(tree.getRoot(), node);
        publicKeyNodes.add(node);
    }

    public void addSecretKey(String keyName, PGPSecretKeyRing secretKeyRing) {
        SecretKeyNode node = new SecretKeyNode(context, keyName, secretKeyRing);
        tree.addNode(tree.getRoot(), node);
        secretKeyNodes.add(node);
    }

    /**
     * Calls remove on both lists because the caller does not say which kind of node it is;
     * List.remove does nothing on the list that lacks the panel.
     */
    public void removeKey(JPanel panel) {
        publicKeyNodes.remove(panel);
        secretKeyNodes.remove(panel);
        tree.removeNode(panel);
    }

    // Overrides of superclasses, interfaces

    public void onCompleted(SignaturePresenter source) {
    }

    /**
     * Relies on the selection still being a PublicKeyDetailsPanel, since signKey only starts
     * signing when such a node is selected.
     */
    public void onCompleted(PgpKeySigner source, PGPPublicKeyRing signedKeyRing) {
        ((PublicKeyDetailsPanel)getSelectedPanel()).setPublicKeyRing(signedKeyRing);
    }

    public void onCancelled(PgpKeySigner source) {
    }

    /**
     * The flag is true only for key nodes, so selecting the root or clearing the selection
     * disables these buttons; sign is enabled only for public key nodes.
     */
    public void valueChanged(TreeSelectionEvent e) {
        final JPanel selected = getSelectedPanel();
        final boolean multiple = (selected instanceof PublicKeyDetailsPanel) || (selected instanceof SecretKeyNode);
        verifyButton.setEnabled(multiple);
        signButton.setEnabled(selected instanceof PublicKeyDetailsPanel);
        importButton.setEnabled(multiple);
        deleteButton.setEnabled(multiple);
    }

    /**
     * Passing true lets a selected secret key node supply the public key of its ring; with no
     * usable selection nothing is shown.
     */
    public void showSignatures() {
        PGPPublicKey key = getSelectedPublicKey(true);
        if (key == null) {
            return;
        }
        signaturePresenter.showSignatures(this, key, getSecretKeyRings());
    }

    /**
     * Passing false limits signing to public key nodes; the secret rings are offered to the signer
     * as candidate signing keys.
     */
    public void signKey() {
        PGPPublicKey key = getSelectedPublicKey(false);
        if (key == null) {
            return;
        }
        keySigner.sign(this, key, getSecretKeyRings(), strings[9].toCharArray());
    }

    // Overrides of java.lang.Object

    @Override
    public String toString() {
        return new StringResource(context, strings[6]).toString();
    }

    // Utilities

    private void loadKeystore(PgpKeystore keystore) {
        // Each iterator yields Map.Entry items with a String name and a ring; public rings load
        // before secret rings, which sets the tree order.
        Iterator it = keystore.getPublicKeys();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            addPublicKey((String) e.getKey(), (PGPPublicKeyRing) e.getValue());
        }

        it = keystore.getSecretKeys();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            addSecretKey((String) e.getKey(), (PGPSecretKeyRing) e.getValue());
        }
    }

    private void layoutComponents() {
        // The 12 pixel vertical gap separates the tree from the button row.
        setLayout(new BorderLayout(0, 12));
        tree.getTree().addTreeSelectionListener(this);
        add(tree, strings[0]);
        add(createButtonPanel(), strings[1]);
        setBorder(UITools.createRecommendedBorder());
        configureButtons();
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[4], strings[3], ""));

        panel.add(newKeyButton);

        // Verify, import, sign and delete start disabled and are only enabled by valueChanged once
        // a key node is selected.
        verifyButton.setEnabled(false);
        verifyButton.addActionListener(new FirstButtonListener(this));
        panel.add(verifyButton);        
        
        importButton.setEnabled(false);
        panel.add(importButton, strings[2]);

        panel.add(exportButton);

        signButton.setEnabled(false);
        signButton.addActionListener(new SecondButtonListener(this));
        panel.add(signButton);
        
        deleteButton.setEnabled(false);
        panel.add(deleteButton);

        return panel;
    }

    private void configureButtons() {
        verifyButton.setText(strings[7]);
        verifyButton.setMnemonic('V');
        signButton.setText(strings[8]);
        signButton.setMnemonic('S');
        // Runs after the labels are set, so the equal widths are based on the final button texts.
        UITools.makeSameWidth(newKeyButton, exportButton, verifyButton, signButton, importButton,
                deleteButton);
    }

    /**
     * Returns null when nothing usable is selected, and both callers stop silently in that case.
     */
    private PGPPublicKey getSelectedPublicKey(boolean includeSelected) {
        JPanel panel = getSelectedPanel();
        // Secret key nodes are only considered when the flag is set
        if (panel instanceof PublicKeyDetailsPanel) {
            return ((PublicKeyDetailsPanel)panel).getPublicKeyRing().getPublicKey();
        }
        if (includeSelected && panel instanceof SecretKeyNode) {
            return ((SecretKeyNode)panel).getSecretKeyRing().getPublicKey();
        }
        return null;
    }

    /**
     * @return Secret key rings as a collection of {@link PGPSecretKeyRing}.
     */
    private Collection<PGPSecretKeyRing> getSecretKeyRings() {
        // Builds a new list on each call, so the signer and presenter never see later changes to
        // secretKeyNodes.
        Collection collection = CollectionTools.newLinkedList();
        for (int i = 0, l = secretKeyNodes.size(); i < l; i++) {
            collection.add(((SecretKeyNode)secretKeyNodes.get(i)).getSecretKeyRing());
        }

        return collection;
    }

    /**
     * A one-character input has that character XORed with 6 before decodeString runs; longer
     * inputs pass through unchanged.
     */
    private static char[] decodeChars( String input) {
        char[] data = input.toCharArray();
        if (data.length == 1) {
            data[0] ^= 6;
        }
        return data;
    }

    /**
     * XORs each character in place with a key that cycles every five positions; index 7, for
     * example, gives 7 % 5 = 2, so it is XORed with 7. The result is interned, and the caller's
     * array is overwritten.
     */
    private static String decodeString(char[] xor) {
        for (int i = 0, l = xor.length;i < l;i++) {
            xor[i] = (char) (xor[i] ^ ((i % 5 == 0) ? 84 : (i % 5 == 1) ? 22 : (i % 5 == 2) ? 7 : (i % 5 == 3) ? 120 : 6));
        }
        return new String(xor).intern();
    }
}
