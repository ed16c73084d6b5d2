/*
 * Tree node for a single secret key ring, shown as one tab that holds a read-only two-column table
 * of properties for the ring's public key. The constructor checks its inputs, builds the table
 * data, gets an id by firing a GetIdRequest on the context, then configures the table and adds the
 * tab. The name, ring and id are fixed once set, and KeystorePanel reads them back through the
 * getters.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.inet.mft.management.client.gui.AbstractTabbedPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class SecretKeyNode extends AbstractTabbedPanel implements TreeItem, Identifiable {

    /**
     * Shared by every instance and loaded once, as a resource looked up relative to
     * PublicKeyDetailsPanel's class.
     */
    private static Icon icon = new ImageIcon(PublicKeyDetailsPanel.class.getResource(SecretKeyNode.xorDecode(
            SecretKeyNode.toXorChars(""))), "");

    private final String name;
    private final PGPSecretKeyRing secretKeyRing;
    private final JTable table;
    private final String id;

    private static final String[] strings = {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * Both null checks run before any field is used, so a node never holds a null name or ring.
     */
    public SecretKeyNode(EventContext context, String name, PGPSecretKeyRing secretKeyRing) {
        super(context);
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(secretKeyRing);
        this.secretKeyRing = secretKeyRing;
        this.table = new JTable(
                createTableData(),
                new Object[] { new StringResource(this.context, strings[0]).toString(),
                               new StringResource(this.context, strings[1]).toString()});
        this.id = new GetIdRequest(this.context).fire().getId().toString();
        configureTable();
        addTab();
    }

    public String getKeyName() {
        return name;
    }

    public PGPSecretKeyRing getSecretKeyRing() {
        return secretKeyRing;
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }

    private void configureTable() {
        // Only column 1, the value column, gets the tooltip renderer; the label column keeps the
        // default one.
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.setCellSelectionEnabled(false);
        // Disabling the table makes it display-only, on top of the blocked column reordering and
        // cell selection above.
        table.setEnabled(false);
    }

    private void addTab() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(table), strings[2]);
        panel.setBorder(UITools.createRecommendedBorder());
        tabbedPane.addTab(toString(), panel);
    }

    private Object[][] createTableData() {
        // Six rows of label and value. The algorithm comes first and the fingerprint last, and the
        // four middle rows share the same fixed value strings[12].
        Object[][] tableData = new Object[6][2];
        tableData[0][0] = new StringResource(context, strings[11]).toString();
        tableData[0][1] = algorithmName();
        tableData[1][0] = new StringResource(context, strings[8]).toString();
        tableData[1][1] = strings[12];
        tableData[2][0] = new StringResource(context, strings[10]).toString();
        tableData[2][1] = strings[12];
        tableData[3][0] = new StringResource(context, strings[7]).toString();
        tableData[3][1] = strings[12];
        tableData[4][0] = new StringResource(context, strings[6]).toString();
        tableData[4][1] = strings[12];
        tableData[5][0] = new StringResource(context, strings[9]).toString();
        // The fingerprint comes from the ring's first public key and is written as hex with a
        // space between bytes.
        tableData[5][1] = HexFormat.formatData(secretKeyRing.getPublicKey().getFingerprint(), " ");
        return tableData;
    }

    private String algorithmName() {
        try {
            // Asks the ring's first public key for a java.security.PublicKey and reads its
            // algorithm name. Any failure is logged as a warning and gives an empty cell, so
            // building the node does not fail.
            return secretKeyRing.getPublicKey().getKey(strings[3]).getAlgorithm();
        } catch (Exception e) {
            Logger.getLogger(strings[5]).log(Level.WARNING, strings[4], e);
            return "";
        }
    }

    /**
     * Only a one-character input is changed, by XOR with 103, before xorDecode runs.
     */
    private static char[] toXorChars(String base) {
        char[] ret = base.toCharArray();
        if (ret.length == 1) {
            ret[0] ^= 103;
        }

        return ret;
    }

    /**
     * Same scheme as in KeystorePanel but with different five-value keys: index 6 gives 6 % 5 = 1,
     * so it is XORed with 54. The array is changed in place.
     */
    private static String xorDecode(char[] xor) {
        for (int i = 0, l = xor.length; i < l; i++) {
            xor[i] = (char)(xor[i] ^ ((i % 5 == 0) ? 24 : (i % 5 == 1) ? 54 : (i % 5 == 2) ? 83 : (i % 5 == 3) ? 112 : 103));
        }
        return new String(xor).intern();
    }
}
