package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Editor of an LDAP access authentication service (LDAPAccessAuthenticationServiceDescriptor: the account logs in
 * to the LDAP server with a DN made from a pattern): host, port, SSL, user DN pattern, empty passwords, account
 * template; the test button has the server try it (ServiceInstallAction). LdapAuthenticationPanelFactory supplies it.
 */
class LdapAuthenticationServicePanel extends TemplateAuthenticationPanel {
    private static final String hostLabelKey = "";
    private static final String portLabelKey = "";
    private static final String sslLabelKey = "";
    private static final String patternLabelKey = "";
    private static final String emptyPasswordLabelKey = "";
    private static final String errorTitle = "";
    private static final String hostRequiredKey = "";
    private static final String patternRequiredKey = "";

    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JCheckBox useSslCheckBox;
    private final JLabel patternLabel;
    private final JTextField patternField;
    private final JCheckBox emptyPasswordCheckBox;
    private LDAPAccessAuthenticationServiceDescriptor descriptor;

    public LdapAuthenticationServicePanel(EventContext context, String providerName) {
        super(context, providerName);
        hostLabel = new MarkedLabel();
        hostField = new JTextField();
        portLabel = new JLabel();
        portSpinner = new PortSpinner(1L, 65535L, LDAPAccessAuthenticationServiceDescriptor.DEFAULT_PORT);
        useSslCheckBox = new JCheckBox();
        patternLabel = new MarkedLabel();
        patternField = new JTextField();
        emptyPasswordCheckBox = new JCheckBox();
        init();
    }

    public LdapAuthenticationServicePanel(EventContext context, String providerName, LDAPAccessAuthenticationServiceDescriptor descriptor) {
        this(context, providerName);
        setServiceDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor serviceDescriptor) {
        return serviceDescriptor instanceof LDAPAccessAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor getServiceDescriptor() {
        String template = getSelectedTemplate();
        return new LDAPAccessAuthenticationServiceDescriptor(hostField.getText(), portSpinner.getIntValue(),
                patternField.getText(), template, useSslCheckBox.isSelected(), emptyPasswordCheckBox.isSelected());
    }

    public void setServiceDescriptor(ServiceDescriptor serviceDescriptor) {
        descriptor = (LDAPAccessAuthenticationServiceDescriptor) serviceDescriptor;
        hostField.setText(descriptor.getHost());
        portSpinner.setIntValue(descriptor.getPort());
        patternField.setText(descriptor.getUserDNPattern());
        useSslCheckBox.setSelected(descriptor.getUseSsl());
        emptyPasswordCheckBox.setSelected(descriptor.getEmptyPasswordAllowed());
        selectTemplate(descriptor.getAccountTemplate());
    }

    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(hostField, new StringResource(context, hostRequiredKey).toString());
            ComponentVerifier.notEmpty(patternField, new StringResource(context, patternRequiredKey).toString());
            return true;
        } catch (VerificationException ex) {
            new Notification(context, errorTitle, ex.getMessage()).show();
            ex.getComponent().requestFocus();
            return false;
        }
    }

    protected void reselectTemplate() {
        if (descriptor != null) {
            selectTemplate(descriptor.getAccountTemplate());
        }
    }

    protected void setTexts() {
        hostLabel.setText(new StringResource(context, hostLabelKey).toString());
        portLabel.setText(new StringResource(context, portLabelKey).toString());
        useSslCheckBox.setText(new StringResource(context, sslLabelKey).toString());
        patternLabel.setText(new StringResource(context, patternLabelKey).toString());
        emptyPasswordCheckBox.setText(new StringResource(context, emptyPasswordLabelKey).toString());
    }

    protected void addFields(JPanel panel) {
        panel.add(hostLabel);
        panel.add(hostField, "wrap");
        panel.add(portLabel);
        panel.add(portSpinner, "growx 0, wrap");
        panel.add(useSslCheckBox, "skip, wrap");
        panel.add(patternLabel);
        panel.add(patternField, "wrap");
        panel.add(emptyPasswordCheckBox, "skip, wrap");
    }
}
