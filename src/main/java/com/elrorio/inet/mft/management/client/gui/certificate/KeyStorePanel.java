package com.elrorio.inet.mft.management.client.gui.certificate;

import com.elrorio.inet.mft.management.client.gui.ContextButton;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import net.miginfocom.swing.MigLayout;

public final class KeyStorePanel extends JPanel implements TreeSelectionListener {

    private static final String title = xorDecode(toXorChars(""));
    private final EventContext context;
    private final EventContext commonContext;
    private final TreeNavigationPane tree;
    private final List items;
    private final Action importKeyPairAction;
    private final JButton importKeyPairButton;
    private final Action importCertificateAction;
    private final JButton importCertificateButton;
    private final Action exportAction;
    private final JButton exportButton;
    private final Action generateAction;
    private final JButton generateButton;
    private final Action removeAction;
    private final JButton removeButton;
    private final JButton contextButton;

    public static int breakFlag;
    public static int flag;

    private static final String[] labels = new String[]{
            xorDecode(toXorChars(""))
            , xorDecode(toXorChars(""))
            , xorDecode(toXorChars(""))
            , xorDecode(toXorChars(""))
            , xorDecode(toXorChars(""))
    };

    public KeyStorePanel(EventContext context, KeyPairMap entries) {
        Assert.notNull(context);
        this.context = context;
        this.commonContext = new CommonEventContext(null, this.context);
        tree = new TreeNavigationPane(new KeyStoreEntryItem(context));
        items = new ArrayList();
        importKeyPairAction = new ImportKeyPairAction(this.context, this);
        importKeyPairButton = new JButton(importKeyPairAction);
        importCertificateAction = new ImportCertificateChainAction(this.context, this);
        importCertificateButton = new JButton(importCertificateAction);
        exportAction = new ExportKeyPairAction(this.context, this);
        exportButton = new JButton(exportAction);
        generateAction = new GenerateKeyPairAction(this.context, this);
        generateButton = new JButton(generateAction);
        removeAction = new RemoveKeyPairAction(this.context, this);
        removeButton = new JButton(removeAction);
        contextButton = new ContextButton(this.context, commonContext, this);
        loadEntries(entries);
        layoutPanel();
    }

    public void valueChanged(TreeSelectionEvent e) {
        boolean state = getSelectedItem() != null;
        importCertificateButton.setEnabled(state);
        exportButton.setEnabled(state);
        contextButton.setEnabled(state);
        removeButton.setEnabled(state);
    }

    public KeyPairMap getKeyPairMap() {
        KeyPairMap map = new KeyPairMap();
        int index = 0;
        int size = items.size();

        while (true) {
            if (index < size) {
                CertificateDetailItem item = (CertificateDetailItem) items.get(index);
                map.set(item.getEntryName(), item.getKeyPairRecord());
                ++index;
                if (breakFlag == 0) continue;
            }

            return map;
        }
    }

    public boolean containsAlias(String alias) {
        int index = 0;
        int size = items.size();

        while (true) {
            if (index < size) {
                CertificateDetailItem item = (CertificateDetailItem) items.get(index);
                if (item.getEntryName().equals(alias)) {
                    return true;
                }
                ++index;
                if (breakFlag == 0) {
                    continue;
                }
            }

            return false;
        }
    }

    public CertificateDetailItem getSelectedItem() {
        JComponent item = tree.getSelectedNode();
        if (item instanceof CertificateDetailItem) {
            return (CertificateDetailItem) item;
        } else {
            return null;
        }
    }

    public void addItem(CertificateDetailItem item) {
        tree.addNode(tree.getRoot(), item);
        items.add(item);
    }

    public void removeItem(CertificateDetailItem item) {
        items.remove(item);
        tree.removeNode(item);
    }

    @Override
    public String toString() {
        return (new StringResource(context, title)).toString();
    }

    private void loadEntries(KeyPairMap map) {
        String[] aliases = map.getAliases();
        int index = 0;

        while (true) {
            if (index < aliases.length) {
                String alias = aliases[index];
                KeyPairRecord record = map.get(alias);
                addItem(new CertificateDetailItem(context, alias, record));
                ++index;
                if (breakFlag == 0) continue;
            }

            return;
        }
    }

    private void layoutPanel() {
        BorderLayout layout = new BorderLayout(0, 12);
        setLayout(layout);
        tree.getTree().addTreeSelectionListener(this);
        add(tree, labels[4]);
        add(buildButtonPanel(), labels[3]);
        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel buildButtonPanel() {
        UITools.makeSameWidth(importKeyPairButton, generateButton, contextButton, importCertificateButton, exportButton, removeButton);
        JPanel panel = new JPanel(new MigLayout(labels[2], labels[1], ""));
        panel.add(importKeyPairButton);
        contextButton.setEnabled(false);
        panel.add(contextButton);
        exportButton.setEnabled(false);
        panel.add(exportButton, labels[0]);
        panel.add(generateButton);
        importCertificateButton.setEnabled(false);
        panel.add(importCertificateButton);
        removeButton.setEnabled(false);
        panel.add(removeButton);
        return panel;
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'Q');
        }

        return chars;
    }

    private static String xorDecode(char[] data) {
        int length = data.length;
        char[] chars = data;

        for (int i = 0; length > i; ++i) {
            chars[i] ^= (char) switch (i % 5) {
                case 0 -> 'C';
                case 1 -> '\u0001';
                case 2 -> '1';
                case 3 -> '\r';
                default -> 'Q';
            };
        }

        return (new String(chars)).intern();
    }

}
