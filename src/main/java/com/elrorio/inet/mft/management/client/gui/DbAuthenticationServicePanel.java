package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Editor of a database authentication service (DBAuthenticationServiceDescriptor): JDBC URL, user and password,
 * the SQL (a query or a stored procedure call) that checks a login, the password hasher class and the account
 * template; the test button has the server try it (ServiceInstallAction). AuthenticationServiceHandler supplies it.
 */
class DbAuthenticationServicePanel extends TemplateAuthenticationPanel {
    private static final String urlLabelKey = "";
    private static final String usernameLabelKey = "";
    private static final String passwordLabelKey = "";
    private static final String confirmLabelKey = "";
    private static final String sqlLabelKey = "";
    private static final String statementLabelKey = "";
    private static final String hasherLabelKey = "";
    private static final String errorTitle = "";
    private static final String urlRequiredKey = "";
    private static final String sqlRequiredKey = "";
    private static final String passwordsDifferKey = "";

    private final JLabel urlLabel;
    private final JTextField urlField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmField;
    private final JLabel sqlLabel;
    private final JTextArea sqlArea;
    private final JLabel statementLabel;
    private final JComboBox statementComboBox;
    private final JLabel hasherLabel;
    private final JTextField hasherField;
    private DBAuthenticationServiceDescriptor descriptor;

    public DbAuthenticationServicePanel(EventContext context, String providerName) {
        super(context, providerName);
        urlLabel = new MarkedLabel();
        urlField = new JTextField();
        usernameLabel = new JLabel();
        usernameField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        confirmLabel = new JLabel();
        confirmField = new JPasswordField();
        sqlLabel = new MarkedLabel();
        sqlArea = new JTextArea(3, 20);
        statementLabel = new JLabel();
        statementComboBox = new JComboBox(new String[] {
            DBAuthenticationServiceDescriptor.QUERY_STATEMENT, DBAuthenticationServiceDescriptor.STORED_PROCEDURE_STATEMENT
        });
        hasherLabel = new JLabel();
        hasherField = new JTextField();
        init();
    }

    public DbAuthenticationServicePanel(EventContext context, String providerName, DBAuthenticationServiceDescriptor descriptor) {
        this(context, providerName);
        setServiceDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor serviceDescriptor) {
        return serviceDescriptor instanceof DBAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor getServiceDescriptor() {
        String template = getSelectedTemplate();
        String hasher = hasherField.getText().trim();
        return new DBAuthenticationServiceDescriptor(urlField.getText(), usernameField.getText(),
                new String(passwordField.getPassword()), sqlArea.getText(), template,
                hasher.length() == 0 ? null : hasher, (String) statementComboBox.getSelectedItem());
    }

    public void setServiceDescriptor(ServiceDescriptor serviceDescriptor) {
        descriptor = (DBAuthenticationServiceDescriptor) serviceDescriptor;
        urlField.setText(descriptor.getUrl());
        usernameField.setText(descriptor.getUsername());
        passwordField.setText(descriptor.getPassword());
        confirmField.setText(descriptor.getPassword());
        sqlArea.setText(descriptor.getSql());
        if (descriptor.getStatementType() != null) {
            statementComboBox.setSelectedItem(descriptor.getStatementType());
        }
        String hasher = descriptor.getHasherClassName();
        hasherField.setText(hasher != null ? hasher : "");
        selectTemplate(descriptor.getAccountTemplate());
    }

    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(urlField, new StringResource(context, urlRequiredKey).toString());
            ComponentVerifier.isTrue(Arrays.equals(passwordField.getPassword(), confirmField.getPassword()),
                    passwordField, new StringResource(context, passwordsDifferKey).toString());
            ComponentVerifier.notEmpty(sqlArea, new StringResource(context, sqlRequiredKey).toString());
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
        urlLabel.setText(new StringResource(context, urlLabelKey).toString());
        usernameLabel.setText(new StringResource(context, usernameLabelKey).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelKey).toString());
        confirmLabel.setText(new StringResource(context, confirmLabelKey).toString());
        sqlLabel.setText(new StringResource(context, sqlLabelKey).toString());
        statementLabel.setText(new StringResource(context, statementLabelKey).toString());
        hasherLabel.setText(new StringResource(context, hasherLabelKey).toString());
    }

    protected void addFields(JPanel panel) {
        panel.add(urlLabel);
        panel.add(urlField, "wrap");
        panel.add(usernameLabel);
        panel.add(usernameField, "wrap");
        panel.add(passwordLabel);
        panel.add(passwordField, "wrap");
        panel.add(confirmLabel);
        panel.add(confirmField, "wrap");
        panel.add(statementLabel);
        panel.add(statementComboBox, "wrap");
        panel.add(sqlLabel);
        panel.add(new JScrollPane(sqlArea), "wrap");
        panel.add(hasherLabel);
        panel.add(hasherField, "wrap");
    }
}
