/*
 * Shows one key pair record as a tree node whose panel holds a single tab with a read-only,
 * two-column table describing the record's first certificate. The constructor stores the name and
 * record, builds the rows, creates the table with localized headers, asks the event context for a
 * node id, and then configures the table and adds the tab, so the table reflects the certificates
 * present at construction. The entry name serves as the tree text and, at construction, as the tab
 * title. The static icon is shared by every instance.
 */
package com.elrorio.inet.mft.management.client.gui.certificate;

import com.elrorio.inet.mft.management.client.gui.AbstractTabbedPanel;
import com.elrorio.inet.mft.management.client.gui.SettingsChangedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.BorderLayout;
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

public class CertificateDetailItem extends AbstractTabbedPanel implements TreeItem, Identifiable {

  private static final String issuerKey = xorDecode(toXorChars(""));
  private static final String valueNameKey = xorDecode(toXorChars(""));
  private static final String iconPathKey = xorDecode(toXorChars(""));
  private static final String signatureKey = xorDecode(toXorChars(""));
  private static final String serialKey = xorDecode(toXorChars(""));
  private static final String subjectKey = xorDecode(toXorChars(""));
  private static final String dateFormatPattern = xorDecode(toXorChars(""));
  private static final String notAfterKey = xorDecode(toXorChars(""));
  private static final String columnNameKey = xorDecode(toXorChars(""));
  private static final String notBeforeKey = xorDecode(toXorChars(""));
  private static final String versionKey = xorDecode(toXorChars(""));
  private static final String algorithmKey = xorDecode(toXorChars(""));
  private static final String typeKey = xorDecode(toXorChars(""));
  /**
   * Static initializers run in textual order, so the icon path key above is set before this line.
   * The icon is loaded once from a class-loader resource when the class initializes and is
   * returned by getIcon for every node.
   */
  private static Icon icon = new ImageIcon(CertificateDetailItem.class.getClassLoader().getResource(iconPathKey), "");

  /**
   * Mutable display name. setEntryName replaces it, but the tab title keeps the value it had when
   * addDetailTab ran.
   */
  private String name;
  private final KeyPairRecord keyPairRecord;
  private final JTable detailTable;
  /**
   * Fetched once per instance from a GetIdRequest fired on the context and returned unchanged by
   * getId.
   */
  private final String nodeId;
  private static final String layoutConstraint = xorDecode(toXorChars(""));

  public CertificateDetailItem(EventContext context, String name, KeyPairRecord keyPairRecord) {
    super(context);
    Assert.notNull(name);
    this.name = name;
    Assert.notNull(keyPairRecord);
    this.keyPairRecord = keyPairRecord;
    // The rows must exist before the table, because JTable takes its data at construction. Column
    // 0 holds localized labels and column 1 holds the values.
    detailTable = new JTable(buildCertificateRows(), new Object[] {
      new StringResource(
        this.context, columnNameKey).toString(), new StringResource(this.context, valueNameKey).toString()
    });
    nodeId = new GetIdRequest(this.context).fire().getId().toString();
    // configureTable and addDetailTab both need the finished table, so they run last.
    configureTable();
    addDetailTab();
  }

  public String getEntryName() {
    return name;
  }

  public void setEntryName(String name) {
    Assert.notNull(name);
    this.name = name;
  }

  public KeyPairRecord getKeyPairRecord() {
    return keyPairRecord;
  }

  /**
   * Writes through to the record only. The table keeps the rows built in the constructor.
   */
  public void setCertificates(Certificate[] certificates) {
    keyPairRecord.setCertificates(certificates);
  }

  public String getText() {
    return toString();
  }

  public Icon getIcon() {
    return icon;
  }

  public String getId() {
    return nodeId;
  }

  @Override
  public String toString() {
    return name;
  }

  private void configureTable() {
    // Only the value column gets the tooltip renderer, which matters for long entries such as the
    // issuer, the subject and the hex signature.
    detailTable.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
    detailTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    detailTable.getTableHeader().setReorderingAllowed(false);
    detailTable.setCellSelectionEnabled(false);
    // Disabling the table blocks editing and interaction, so the detail view is display only.
    detailTable.setEnabled(false);
  }

  private void addDetailTab() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JScrollPane(detailTable), layoutConstraint);
    panel.setBorder(UITools.createRecommendedBorder());
    tabbedPane.addTab(toString(), panel);
  }

  private Object[][] buildCertificateRows() {
    // Only the first certificate of the chain is shown. The record must hold at least one
    // certificate, because an empty array fails here with an index error.
    Certificate certificate = keyPairRecord.getCertificates()[0];
    // Nine rows are always allocated. For a certificate that is not X.509, only rows 0 and 1 are
    // filled, and rows 2 to 8 stay null in both columns.
    Object[][] rows = new Object[9][2];
    rows[0][0] = new StringResource(context, algorithmKey).toString();
    rows[0][1] = certificate.getPublicKey().getAlgorithm();
    rows[1][0] = new StringResource(context, typeKey).toString();
    rows[1][1] = certificate.getType();
    if (certificate instanceof X509Certificate) {
      X509Certificate x509 = (X509Certificate)certificate;
      rows[2][0] = new StringResource(context, versionKey).toString();
      rows[2][1] = Integer.toString(x509.getVersion());
      rows[3][0] = new StringResource(context, serialKey).toString();
      rows[3][1] = x509.getSerialNumber().toString();
      rows[4][0] = new StringResource(context, issuerKey).toString();
      rows[4][1] = x509.getIssuerX500Principal().getName();
      rows[5][0] = new StringResource(context, subjectKey).toString();
      rows[5][1] = x509.getSubjectX500Principal().getName();
      // The date pattern is applied with the locale from the settings returned by a
      // SettingsChangedEvent fired on the context. The notBefore and notAfter dates share this one
      // formatter.
      DateFormat dateFormat = new SimpleDateFormat(dateFormatPattern, new SettingsChangedEvent(context).fire().getSettings().getLocale());
      rows[6][0] = new StringResource(context, notBeforeKey).toString();
      rows[6][1] = dateFormat.format(x509.getNotBefore());
      rows[7][0] = new StringResource(context, notAfterKey).toString();
      rows[7][1] = dateFormat.format(x509.getNotAfter());
      rows[8][0] = new StringResource(context, signatureKey).toString();
      // The raw signature bytes are turned into display text by HexFormat.formatData.
      rows[8][1] = HexFormat.formatData(x509.getSignature());
    }
    return rows;
  }

  // Prepares an encoded constant; a single character gets an extra XOR.
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x20;
    }
    return chars;
  }

  // Decodes a string constant with a repeating five-value XOR key.
  private static String xorDecode(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      switch (i % 5) {
          case 0: chars[i] ^= 0x60; break;
          case 1: chars[i] ^= 0x6F; break;
          case 2: chars[i] ^= 0x07; break;
          case 3: chars[i] ^= 0x0F; break;
        default: chars[i] ^= 0x20;
      }
    }
    // Interning makes equal decoded constants share one String instance.
    return new String(chars).intern();
  }
}
