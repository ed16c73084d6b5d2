/*
 * Shows one PGP public key ring as a tree node with a single details tab holding a read-only
 * two-column table. The constructor checks its arguments, builds the table rows from the ring,
 * obtains an id, configures the table and adds the tab titled with the key name. keyName also
 * serves as toString and tree text, and the icon is loaded once for all instances.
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

import org.bouncycastle.openpgp.PGPPublicKeyRing;

public class PublicKeyDetailsPanel extends AbstractTabbedPanel implements TreeItem, Identifiable {

    private static Icon icon;

    private final String keyName;
    private final JTable keyTable;
    private final String id;
    /**
     * The table rows are computed once in the constructor from the ring passed there;
     * setPublicKeyRing later changes only what getPublicKeyRing returns.
     */
    private PGPPublicKeyRing publicKeyRing;


    public PublicKeyDetailsPanel(EventContext context, String keyName, PGPPublicKeyRing publicKeyRing) {
        super(context);

        // Both arguments are checked before use, because createRows reads publicKeyRing and the
        // tab title comes from keyName.
        Assert.notNull(keyName);
        this.keyName = keyName;
        Assert.notNull(publicKeyRing);
        this.publicKeyRing = publicKeyRing;

        // createRows runs here, so publicKeyRing must be assigned above; the two column headings
        // are localized resources.
        keyTable = new JTable(createRows(), new Object[]{
                new StringResource(this.context, encodedStrings[13]).toString(),
                new StringResource(this.context, encodedStrings[12]).toString()
        });
        id = new GetIdRequest(this.context).fire().getId().toString();

        configureTable();
        addDetailsTab();
    }

    public String getKeyName() {
        return keyName;
    }

    public PGPPublicKeyRing getPublicKeyRing() {
        return publicKeyRing;
    }

    /**
     * Rejects null, so getPublicKeyRing never returns null.
     */
    public void setPublicKeyRing(PGPPublicKeyRing publicKeyRing) {
        Assert.notNull(publicKeyRing);
        this.publicKeyRing = publicKeyRing;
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
        return keyName;
    }


    /**
     * Only the value column gets the tooltip renderer; with the table disabled and reordering off
     * it is display-only.
     */
    private void configureTable() {
        keyTable.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        keyTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        keyTable.getTableHeader().setReorderingAllowed(false);
        keyTable.setCellSelectionEnabled(false);
        keyTable.setEnabled(false);
    }

    private void addDetailsTab() {
        JPanel panel = new JPanel(new BorderLayout());
        // The scroll pane is placed with a BorderLayout constraint from the string table.
        panel.add(new JScrollPane(keyTable), encodedStrings[0]);
        panel.setBorder(UITools.createRecommendedBorder());
        tabbedPane.addTab(toString(), panel);
    }

    /**
     * Builds six fixed label and value rows: row 0 holds the key's algorithm, row 5 its
     * fingerprint as hex bytes separated by spaces, and rows 1 to 4 hold constant values from the
     * string table.
     */
    private Object[][] createRows() {
        Object[][] rows = new Object[6][2];

        rows[0][0] = new StringResource(context, encodedStrings[8]).toString();
        rows[0][1] = getAlgorithmName();

        rows[1][0] = new StringResource(context, encodedStrings[4]).toString();
        rows[1][1] = encodedStrings[2];

        rows[2][0] = new StringResource(context, encodedStrings[5]).toString();
        rows[2][1] = encodedStrings[1];

        rows[3][0] = new StringResource(context, encodedStrings[7]).toString();
        rows[3][1] = encodedStrings[1];

        rows[4][0] = new StringResource(context, encodedStrings[3]).toString();
        rows[4][1] = encodedStrings[2];

        rows[5][0] = new StringResource(context, encodedStrings[6]).toString();
        rows[5][1] = HexFormat.formatData(publicKeyRing.getPublicKey().getFingerprint(), " ");

        return rows;
    }

    /**
     * Asks the master public key for a JCA key through the provider name from the table; any
     * exception is logged as a warning and the row shows "".
     */
    private String getAlgorithmName() {
        try {
            return publicKeyRing.getPublicKey().getKey(encodedStrings[9]).getAlgorithm();
        } catch (Exception ex) {
            Logger.getLogger(encodedStrings[10]).log(Level.WARNING, encodedStrings[11], ex);
            return "";
        }
    }

    // START OBFUSCATOR
    private static final int[] xorKeys = new int[] {1, 0x2b, 0x1c, 0x18, 0x25};

    private static final String[] encodedStrings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    static {
        // Loaded once at class load, from a resource relative to this class.
        icon = new ImageIcon(PublicKeyDetailsPanel.class.getResource(xorDecode(toXorChars(""))), "");
    }

    /**
     * A single-character value gets an extra XOR with a fixed constant before xorDecode runs.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x25);
        }
        return chars;
    }

    /**
     * XORs each character in place with the cycled key table and returns the interned string.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, xorBytesLength = chars.length; i < xorBytesLength; i++) {
            chars[i] ^= xorKeys[i % xorKeys.length];
        }
        return new String(chars).intern();
    }

    // END OBFUSCATOR

}
