/*
 * Shows one certificate record as a read-only two-column property and value table inside a tab,
 * and also serves as a named tree item with an id and a shared icon. The constructor first builds
 * the rows from the record, then styles the table, and only then adds it as a tab, so the table
 * exists before either later step touches it. Row labels are localized through the event context.
 * The validity dates are formatted with the locale from the settings that firing a
 * SettingsChangedEvent returns.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.CertificateRecord;

import java.awt.BorderLayout;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Provides details for certificate.
 */
class CertificateDetailsPanel extends AbstractTabbedPanel implements NamedItem, TreeItem,
        Identifiable {

    private static final String ALGORITHM_KEY;
    private static final String TYPE_KEY;
    private static final String VERSION_KEY;
    private static final String SERIAL_NUMBER_KEY;
    private static final String ISSUER_KEY;
    private static final String SUBJECT_KEY;
    private static final String VALID_FROM_KEY;
    private static final String VALID_TO_KEY;
    private static final String SIGNATURE_KEY;
    private static final String DATE_PATTERN;
    private static final String PROPERTY_COLUMN_KEY;
    private static final String VALUE_COLUMN_KEY;
    /**
     * Static and set once in the static block, so every panel returns the same Icon instance.
     */
    private static Icon icon;

    private final String name;
    private final CertificateRecord certificateRecord;
    private final JTable detailsTable;
    /**
     * Obtained once per panel from a GetIdRequest fired on the context.
     */
    private final String id;
    /**
     * Used as the BorderLayout constraint when the scroll pane is added in addDetailsTab.
     */
    private static final String TABLE_POSITION = xorDecode(toXorChars(""));

    static {
        VERSION_KEY = xorDecode(toXorChars(""));
        SUBJECT_KEY = xorDecode(toXorChars(""));
        ISSUER_KEY = xorDecode(toXorChars(""));
        SERIAL_NUMBER_KEY = xorDecode(toXorChars(""));
        VALID_FROM_KEY = xorDecode(toXorChars(""));
        DATE_PATTERN = xorDecode(toXorChars(""));
        VALUE_COLUMN_KEY = xorDecode(toXorChars(""));
        PROPERTY_COLUMN_KEY = xorDecode(toXorChars(""));
        ALGORITHM_KEY = xorDecode(toXorChars(""));
        VALID_TO_KEY = xorDecode(toXorChars(""));
        TYPE_KEY = xorDecode(toXorChars(""));
        SIGNATURE_KEY = xorDecode(toXorChars(""));
        // Loaded once for all panels through this class's getResource.
        icon = new ImageIcon(CertificateDetailsPanel.class.getResource(xorDecode(toXorChars(""))), "");
    }

    /**
     * Creates panel for showing details of certificate.
     * @param context    application context.
     * @param name  panel name.
     * @param certificateRecord certificate record.
     */
    public CertificateDetailsPanel(EventContext context, String name,
                                   CertificateRecord certificateRecord) {
        super(context);
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(certificateRecord);
        this.certificateRecord = certificateRecord;
        // buildDetailRows runs here, after super has set context, because its labels and date
        // locale come from that context.
        detailsTable = new JTable(buildDetailRows(), new Object[] {
            new StringResource(this.context, PROPERTY_COLUMN_KEY).toString(),
            new StringResource(this.context, VALUE_COLUMN_KEY).toString()
        });
        id = new GetIdRequest(this.context).fire().getId().toString();
        initTable();
        // addDetailsTab uses the tabbedPane that the superclass provides, and titles the tab with
        // this panel's name.
        addDetailsTab();
    }

    /** {@inheritDoc} */
    public String getItemName() {
        return name;
    }

    /** {@inheritDoc} */
    public PublicKey getPublicKey() {
        return certificateRecord.getPublicKey();
    }

    /** {@inheritDoc} */
    public CertificateRecord getCertificateRecord() {
        return certificateRecord;
    }

    /** {@inheritDoc} */
    public String getText() {
        // The tree text is the panel name, through toString.
        return toString();
    }

    /** {@inheritDoc} */
    public Icon getIcon() {
        return icon;
    }

    /** {@inheritDoc} */
    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }

    private void initTable() {
        // Only column 1, the value column, gets the tooltip renderer; the issuer, subject and
        // signature texts end up there.
        detailsTable.getColumnModel().getColumn(1).setCellRenderer(
                new TooltipTableCellRenderer());

        detailsTable.getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION);
        detailsTable.getTableHeader().setReorderingAllowed(false);
        detailsTable.setCellSelectionEnabled(false);
        // Disabling the table blocks selection and the cell editing that a JTable built from plain
        // arrays would otherwise allow.
        detailsTable.setEnabled(false);
    }

    private void addDetailsTab() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(detailsTable), TABLE_POSITION);
        panel.setBorder(UITools.createRecommendedBorder());
        tabbedPane.addTab(toString(), panel);
    }

    private Object[][] buildDetailRows() {
        // Nine rows are always allocated. For a certificate that is not X509, only rows 0 and 1
        // are filled, and rows 2 to 8 stay null and show as empty cells.
        Object[][] result = new Object[9][2];
        final Certificate certificate = certificateRecord.getCertificate();
        result[0][0] = new StringResource(context, ALGORITHM_KEY).toString();
        result[0][1] = certificateRecord.getPublicKey().getAlgorithm();
        result[1][0] = new StringResource(context, TYPE_KEY).toString();
        result[1][1] = certificate.getType();
        if (certificate instanceof X509Certificate) {
            final X509Certificate x509Certificate = (X509Certificate) certificate;
            result[2][0] = new StringResource(context, VERSION_KEY).toString();
            result[2][1] = Integer.toString(x509Certificate.getVersion());
            result[3][0] = new StringResource(context, SERIAL_NUMBER_KEY).toString();
            result[3][1] = x509Certificate.getSerialNumber().toString();
            result[4][0] = new StringResource(context, ISSUER_KEY).toString();
            result[4][1] = x509Certificate.getIssuerX500Principal().getName();
            result[5][0] = new StringResource(context, SUBJECT_KEY).toString();
            result[5][1] = x509Certificate.getSubjectX500Principal().getName();
            DateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN,
                    new SettingsChangedEvent(context).fire().getSettings().getLocale());
            result[6][0] = new StringResource(context, VALID_FROM_KEY).toString();
            result[6][1] = dateFormat.format(x509Certificate.getNotBefore());
            result[7][0] = new StringResource(context, VALID_TO_KEY).toString();
            result[7][1] = dateFormat.format(x509Certificate.getNotAfter());
            result[8][0] = new StringResource(context, SIGNATURE_KEY).toString();
            // The raw signature bytes are shown as the text that HexFormat.formatData produces.
            result[8][1] = HexFormat.formatData(x509Certificate.getSignature());
        }
        return result;
    }

    // First step of unmasking an obfuscated string literal.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // Only one-character input gets this extra xor; longer input reaches xorDecode unchanged.
        if (chars.length == 1) {
            chars[0] ^= 6;
        }
        return chars;
    }

    // Second step of unmasking: xor with a repeating five-value key.
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
