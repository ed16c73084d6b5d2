/*
 * Swing form with four labelled inputs (host, port, customer id and license key) that serves as
 * the view half of a view/listener pair. The constructor creates the components, lays them out
 * with MigLayout, and loads the label texts from a resource bundle. It then calls the listener's
 * onStart with the finished panel, so the listener can fill the fields through the setters. The
 * getters read the components directly, so the listener always sees the user's current edits
 * without any copy step. Layout constraints and resource keys come from a static string table that
 * is built once when the class loads.
 */
package com.elrorio.inet.mft.subsystems.docviewer.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.PortSpinner;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class DocumentViewerPanel extends JPanel implements DocumentViewerView {
    /**
     * Required and non-null; getListener exposes it so outside code can apply or discard the
     * user's edits.
     */
    private final DocumentViewerView$Listener listener;

    /**
     * The bundle name is this class's fully qualified name plus a suffix from the string table.
     */
    private final Resources resources;

    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel customerIdLabel;
    private final JTextField customerIdField;
    private final JLabel licenseKeyLabel;
    private final JTextField licenseKeyField;
    /**
     * Each entry passes through toCharBuffer and then decodeString once, at class load. init and
     * initI18n refer to entries by index, so reordering the table changes layout constraints and
     * label keys together.
     */
    private static final String[] strings = {decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")), decodeString(toCharBuffer(""))};

    public DocumentViewerPanel(DocumentViewerView$Listener listener) {
        super();
        int counter = DocumentViewerPresenter.counter;
        // Checked before any component is built, so a null listener fails here rather than later
        // at onStart.
        Assert.notNull(listener);
        this.listener = listener;
        this.resources = new Resources(getClass().getName() + strings[12]);
        this.hostLabel = new JLabel();
        this.hostField = new JTextField();
        this.portLabel = new JLabel();
        // The starting value 18580 matches the port the presenter uses when it is given no
        // configuration.
        this.portSpinner = new PortSpinner(18580);
        this.customerIdLabel = new JLabel();
        this.customerIdField = new JTextField();
        this.licenseKeyLabel = new JLabel();
        this.licenseKeyField = new JTextField();
        // Layout and label texts must be in place before onStart, because the listener receives
        // this panel and immediately writes values into its fields.
        init();
        this.listener.onStart(this);
        if (counter != 0) {
            AbstractEvent.counter++;
        }
    }

    public String getHost() {
        return this.hostField.getText();
    }

    public void setHost(String host) {
        this.hostField.setText(host);
    }

    public int getPort() {
        return this.portSpinner.getIntValue();
    }

    public void setPort(int port) {
        this.portSpinner.setIntValue(port);
    }

    public String getCustomerId() {
        return this.customerIdField.getText();
    }

    public void setCustomerID(String customerId) {
        this.customerIdField.setText(customerId);
    }

    public String getLicenseKey() {
        return this.licenseKeyField.getText();
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKeyField.setText(licenseKey);
    }

    public DocumentViewerView$Listener getListener() {
        return this.listener;
    }

    @Override
    public String toString() {
        // The accessible name is set from the resource bundle in initI18n, so toString usually
        // returns the localized panel title.
        String accessibleName = getAccessibleContext().getAccessibleName();
        // A null or empty accessible name falls back to JPanel's default text.
        if (accessibleName == null || accessibleName.length() <= 0) {
            return super.toString();
        }
        return accessibleName;
    }

    private void init() {
        // setLabelFor links each label to its input for assistive technology and for moving focus
        // to the input through the label.
        this.hostLabel.setLabelFor(this.hostField);
        this.portLabel.setLabelFor(this.portSpinner);
        this.customerIdLabel.setLabelFor(this.customerIdField);
        this.licenseKeyLabel.setLabelFor(this.licenseKeyField);
        // The three MigLayout arguments are the layout, column and row constraint strings, taken
        // from table entries 7, 8 and 11.
        setLayout(new MigLayout(strings[7], strings[8], strings[11]));
        // Components are added in label/field pairs in display order; each input gets its own cell
        // constraint from the table, and the labels use defaults.
        add(this.hostLabel);
        add(this.hostField, strings[10]);
        add(this.portLabel);
        add(this.portSpinner, strings[9]);
        add(this.customerIdLabel);
        add(this.customerIdField, strings[6]);
        add(this.licenseKeyLabel);
        add(this.licenseKeyField, strings[5]);
        initI18n();
    }

    private void initI18n() {
        // Setting the accessible name here also changes what toString returns.
        getAccessibleContext().setAccessibleName(this.resources.getString(strings[3]));
        this.hostLabel.setText(this.resources.getString(strings[2]));
        this.portLabel.setText(this.resources.getString(strings[4]));
        this.customerIdLabel.setText(this.resources.getString(strings[0]));
        this.licenseKeyLabel.setText(this.resources.getString(strings[1]));
    }

    private static char[] toCharBuffer(String s) {
        // toCharArray gives decodeString its own array to rewrite in place; a one-character string
        // gets an extra XOR with 0x15 first.
        char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 0x15;
        }
        return charArray;
    }

    private static String decodeString(char[] buf) {
        int i = 0;
        for (int length = buf.length; i < length; ++i) {
            char[] array = buf;
            final int index = i;
            char c = array[index];
            int key;
            // The key cycles through five values by position, for example index 7 gives 7 % 5 = 2
            // and key 57, and indices 4 and 9 fall to the default key 21.
            switch (i % 5) {
                case 0: {
                    key = 89;
                    break;
                }
                case 1: {
                    key = 26;
                    break;
                }
                case 2: {
                    key = 57;
                    break;
                }
                case 3: {
                    key = 61;
                    break;
                }
                default: {
                    key = 21;
                    break;
                }
            }
            array[index] = (char) (c ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(buf).intern();
    }
}
