/*
 * Swing editor panel that turns a syslog audit descriptor into form state and back. A checkbox
 * decides whether a descriptor exists at all: setServiceDescriptor ticks it for a non-null
 * descriptor and fills the host, port, facility and tag fields, while getServiceDescriptor returns
 * null when it is cleared and otherwise builds a new SyslogServiceDescriptor from the current
 * field values. An EnablingController ties the inputs and the test button to that checkbox.
 * isCorrect is the only host check, so callers should run it before reading the descriptor.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog.gui;

import com.elrorio.inet.mft.management.client.gui.ServiceDescriptorAction2;
import com.elrorio.inet.mft.management.client.gui.ServiceEditor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.audit.syslog.Syslog.Facility;
import com.elrorio.inet.mft.subsystems.audit.syslog.SyslogServiceDescriptor;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.gui.windows.MessageDialog;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * GUI for configuring a syslog audit logger instance
 */
public class SyslogServicePanel extends ContextPanel implements ServiceEditor {

    /**
     * Resource lookup built from the class name plus a table entry; it can read the static table
     * because static fields are initialised before any instance field.
     */
    private final Resources resources = new Resources(getClass().getName() + strings[19]);
    private final JCheckBox enabledBox = new JCheckBox();
    private final JLabel hostLabel = new JLabel();
    private final JTextField hostField = new JTextField();
    private static final int DEFAULT_PORT = 514;
    /**
     * Spinner bounded to 1..65535 and starting at 514, the same value setServiceDescriptor
     * restores when given null.
     */
    private final IntegerSpinner portField = new PortSpinner(1L, 65535L, DEFAULT_PORT);
    private final JButton testButton;
    private final JLabel facilityLabel = new JLabel();
    private final JComboBox<Facility> facilityComboBox;
    private final JLabel tagLabel = new JLabel();
    private final JLabel portLabel = new JLabel();
    private final JTextField tagField;
    private static final Facility DEFAULT_FACILITY = Facility.User;
    private static final String DEFAULT_TAG = decodeChars(toXorChars(""));
    /**
     * Shared by every panel and read by TagFieldDocument: when true, tag input that fails the
     * pattern still beeps but is inserted anyway.
     */
    public static boolean allowInvalidInput;

    /**
     * Table of layout constraints and resource keys, each entry passed through toXorChars and then
     * decodeChars once at class load; the rest of the panel refers to entries only by index.
     */
    private static final String strings[] =
            {
                    decodeChars(toXorChars("")),
                    decodeChars(toXorChars("")),
                    decodeChars(toXorChars("")),
                    decodeChars(toXorChars("")),
                    decodeChars(toXorChars("")),
                    decodeChars(toXorChars("")),
                    decodeChars(toXorChars("")),
                    decodeChars(toXorChars("")),
                    decodeChars(toXorChars("")),
                    decodeChars(toXorChars("")),
                    decodeChars(toXorChars("")),
                    decodeChars(toXorChars("")),
                    decodeChars(toXorChars("")),
                    decodeChars(toXorChars("")),
                    decodeChars(toXorChars("")),
                    decodeChars(toXorChars("")),
                    decodeChars(toXorChars("")),
                    decodeChars(toXorChars("")),
                    decodeChars(toXorChars("")),
                    decodeChars(toXorChars(""))
            };

    /**
     * Creates the combo box, tag field and test button before initComponents, which wires labels,
     * enabling and layout around them and would otherwise see null fields.
     */
    public SyslogServicePanel(EventContext context) {
        super(context);
        facilityComboBox = new JComboBox<Facility>(Facility.values());
        facilityComboBox.setRenderer(new FacilityCellRenderer(resources));
        // The tag field's content is held by TagFieldDocument, so every insertion is filtered
        // against its pattern; 15 is the column width.
        tagField = new JTextField(new TagFieldDocument(), DEFAULT_TAG, 15);
        // The test button's action is handed this panel as its editor.
        testButton = new JButton(new ServiceDescriptorAction2(this.context, this));
        initComponents();
        if (SyslogServicePanel.allowInvalidInput) {
            ++AbstractEvent.dispatchDepth;
        }
    }

    /**
     * Builds the empty panel, then loads the descriptor; null leaves the checkbox cleared and
     * every field at its default.
     */
    public SyslogServicePanel(EventContext context, SyslogServiceDescriptor descriptor) {
        this(context);
        setServiceDescriptor(descriptor);
    }

    /**
     * The instanceof test also returns false for null.
     */
    public boolean accepts(ServiceDescriptor serviceDescriptor) {
        return serviceDescriptor instanceof SyslogServiceDescriptor;
    }

    /**
     * Null here means the logger is switched off; otherwise field values are copied as they stand,
     * so an empty host reaches the descriptor unless isCorrect was checked first.
     */
    public ServiceDescriptor getServiceDescriptor() {
        if (!enabledBox.isSelected()) {
            return null;
        }
        // The cast holds because the combo box is filled only with Facility values; the descriptor
        // stores the facility's numeric code.
        Facility selectedFacility = (Facility) facilityComboBox.getSelectedItem();
        return new SyslogServiceDescriptor(
                hostField.getText(),
                portField.getIntValue(),
                selectedFacility.code(),
                tagField.getText()
        );
    }

    public void setServiceDescriptor(ServiceDescriptor descriptor) {
        // Null is accepted and resets the form; any other descriptor type fails this cast with a
        // ClassCastException, which is why accepts exists.
        SyslogServiceDescriptor syslogDescriptor = (SyslogServiceDescriptor) descriptor;
        enabledBox.setSelected(syslogDescriptor != null);
        hostField.setText(syslogDescriptor != null ? syslogDescriptor.getHost() : "");
        portField.setIntValue(syslogDescriptor != null ? syslogDescriptor.getPort() : DEFAULT_PORT);
        // The stored facility code is turned back into a Facility with fromCode so the combo box
        // can select it.
        facilityComboBox.setSelectedItem(syslogDescriptor != null ? Facility.fromCode(syslogDescriptor.getFacilityCode()) : DEFAULT_FACILITY);
        tagField.setText(syslogDescriptor != null ? syslogDescriptor.getProcessName() : DEFAULT_TAG);
    }

    /**
     * Only the host is checked, and only when the logger is enabled; on failure an error dialog is
     * shown, focus moves to the host field and false is returned. Port range is left to the
     * spinner and tag content to the tag document.
     */
    public boolean isCorrect() {
        try {
            if (enabledBox.isSelected()) {
                ComponentVerifier.notEmpty(hostField, resources.getString(strings[1]));
            }
        } catch (VerificationException e) {
            MessageDialog.showError(this, resources.getString(strings[0]), e.getMessage());
            hostField.requestFocusInWindow();
            return false;
        }
        return true;
    }

    /**
     * The panel holds nothing that needs releasing.
     */
    public void destroy() {
    }

    @Override
    public String toString() {
        // Uses the localized accessible name set in initComponentsI18n, falling back to the
        // default component string when it is null or empty.
        String accessibleName = getAccessibleContext().getAccessibleName();
        return accessibleName == null || accessibleName.length() <= 0 ? super.toString() : accessibleName;
    }

    private void initComponents() {
        hostLabel.setLabelFor(hostField);
        portLabel.setLabelFor(portField);
        facilityLabel.setLabelFor(facilityComboBox);
        tagLabel.setLabelFor(tagField);
        // Clearing the checkbox disables all inputs and the test button together.
        new EnablingController(enabledBox, hostField, portField, facilityComboBox, tagField, testButton);
        // Host and port form one group with a borderless titled header.
        JPanel sysLogControls = new JPanel(new MigLayout(strings[8], strings[13], strings[12]));
        sysLogControls.setBorder(
                BorderFactory.createTitledBorder(
                        BorderFactory.createEmptyBorder(),
                        resources.getString(strings[14])
                )
        );
        sysLogControls.add(hostLabel);
        sysLogControls.add(hostField, strings[10]);
        sysLogControls.add(portLabel);
        sysLogControls.add(portField);

        // Facility and tag form a second group laid out with the same constraints as the first.
        JPanel sysLogIdentityControls = new JPanel(new MigLayout(strings[8], strings[13], strings[12]));
        sysLogIdentityControls.setBorder(
                BorderFactory.createTitledBorder(
                        BorderFactory.createEmptyBorder(),
                        resources.getString(strings[15])
                )
        );
        sysLogIdentityControls.add(facilityLabel);
        sysLogIdentityControls.add(facilityComboBox);
        sysLogIdentityControls.add(tagLabel);
        sysLogIdentityControls.add(tagField, strings[9]);
        sysLogIdentityControls.setEnabled(false);

        // The outer layout holds the checkbox, both groups and the test button, each placed with
        // its own table constraint.
        setLayout(new MigLayout(strings[8], strings[16], strings[12]));
        add(enabledBox);
        add(sysLogControls, strings[18]);
        add(sysLogIdentityControls, strings[17]);
        add(testButton, strings[11]);
        // Texts are applied only after every component has been placed.
        initComponentsI18n();
    }

    private void initComponentsI18n() {
        getAccessibleContext().setAccessibleName(resources.getString(strings[6]));
        enabledBox.setText(resources.getString(strings[4]));
        hostLabel.setText(resources.getString(strings[7]));
        portLabel.setText(resources.getString(strings[3]));
        facilityLabel.setText(resources.getString(strings[5]));
        tagLabel.setText(resources.getString(strings[2]));
    }

    /**
     * Only a one-character input gets this extra XOR with 50; empty and longer inputs pass through
     * unchanged to decodeChars.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 50;
        }

        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by its index modulo 5, so index 0
     * uses 66 and index 6 uses 100; the result is interned so equal strings share one instance.
     */
    private static String decodeChars(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;

        for(int i = 0; length > i; ++i) {
            char c = buffer[i];
            int position = i % 5;
            short key;
            switch(position) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 50;
            }

            buffer[i] = (char)(c ^ key);
        }

        return (new String(buffer)).intern();
    }
}
