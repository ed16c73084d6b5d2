package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class DbStoreServicePanel extends JPanel implements ServiceEditor {

    private static final String[] strings;
    private static final String URL_REQUIRED_MESSAGE;
    private static final String PASSWORD_MISMATCH_MESSAGE;
    private static final String URL_LABEL_KEY;
    private static final String CONFIRM_LABEL_KEY;
    private static final String PASSWORD_LABEL_KEY;
    private static final String USERNAME_REQUIRED_MESSAGE;
    private static final String USERNAME_LABEL_KEY;
    private static final String ERROR_TITLE;
    static {
        String[] objArr = new String[12];
        URL_REQUIRED_MESSAGE = decode(toChars(""));
        PASSWORD_MISMATCH_MESSAGE = decode(toChars(""));
        URL_LABEL_KEY = decode(toChars(""));
        CONFIRM_LABEL_KEY = decode(toChars(""));
        PASSWORD_LABEL_KEY = decode(toChars(""));
        USERNAME_REQUIRED_MESSAGE = decode(toChars(""));
        USERNAME_LABEL_KEY = decode(toChars(""));
        ERROR_TITLE = decode(toChars(""));
        objArr[0] = decode(toChars(""));
        objArr[1] = decode(toChars(""));
        objArr[2] = decode(toChars(""));
        objArr[3] = decode(toChars(""));
        objArr[4] = decode(toChars(""));
        objArr[5] = decode(toChars(""));
        objArr[6] = decode(toChars(""));
        objArr[7] = decode(toChars(""));
        objArr[8] = decode(toChars(""));
        objArr[9] = decode(toChars(""));
        objArr[10] = decode(toChars(""));
        objArr[11] = decode(toChars(""));
        strings = objArr;
    }

    private static final long MILLIS_PER_MINUTE = 60000L;

    private final EventContext eventContext;

    private final JLabel urlLabel;
    private final JTextField urlField;

    private final JLabel usernameLabel;
    private final JTextField usernameField;

    private final JLabel passwordLabel;
    private final JPasswordField passwordField, confirmField;
    private final JLabel confirmLabel;

    private final JLabel poolSizeLabel;
    private final IntegerSpinner poolSizeSpinner;

    private final JLabel idleTimeLabel;
    private final IntegerSpinner idleTimeSpinner;

    private final JLabel idleUnitLabel;

    private final JButton actionButton;

    public DbStoreServicePanel(EventContext context) {
        super();

        Assert.notNull(context);
        eventContext = context;

        urlLabel = new MarkedLabel();
        urlField = new JTextField();

        usernameLabel = new MarkedLabel();
        usernameField = new JTextField(20);

        passwordLabel = new JLabel();
        passwordField = new JPasswordField(20);

        confirmLabel = new JLabel();
        confirmField = new JPasswordField(20);

        poolSizeLabel = new JLabel();
        poolSizeSpinner = new IntegerSpinner(0L, 100L, 1L, 5L);

        idleTimeLabel = new JLabel();
        idleTimeSpinner = new IntegerSpinner(1L, 60L, 1L, 5L);

        idleUnitLabel = new JLabel();

        actionButton = new JButton(new DbStoreServiceAction(eventContext, this));

        populateLabels();
        layoutComponents();

        if (ServiceEventHandler6.flag) {
            AbstractEvent.dispatchDepth++;
        }
    }

    public DbStoreServicePanel(EventContext context, DBStoreServiceDescriptor descriptor) {
        this(context);

        setServiceDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return (descriptor instanceof DBStoreServiceDescriptor);
    }

    public ServiceDescriptor getServiceDescriptor() {
        return new DBStoreServiceDescriptor(
            urlField.getText(),
            usernameField.getText(),
            new String(passwordField.getPassword()),
            poolSizeSpinner.getIntValue(),
            idleTimeSpinner.getLongValue() * MILLIS_PER_MINUTE
        );
    }

    public void setServiceDescriptor(ServiceDescriptor descriptor) {
        DBStoreServiceDescriptor DBDescriptor =
                (DBStoreServiceDescriptor)descriptor;

        urlField.setText(DBDescriptor.getUrl());
        usernameField.setText(DBDescriptor.getUsername());
        passwordField.setText(DBDescriptor.getPassword());
        confirmField.setText(DBDescriptor.getPassword());
        poolSizeSpinner.setIntValue(DBDescriptor.getPoolSize());
        idleTimeSpinner.setLongValue(
                DBDescriptor.getIdleConnectionTTL() / MILLIS_PER_MINUTE
        );
    }

    public void destroy() {}

    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(urlField, URL_REQUIRED_MESSAGE);
            ComponentVerifier.notEmpty(usernameField, USERNAME_REQUIRED_MESSAGE);

            char[] passwordChars = passwordField.getPassword();
            char[] confirmChars = confirmField.getPassword();
            ComponentVerifier.isTrue(
                Arrays.equals(passwordChars, confirmChars),
                passwordField,
                PASSWORD_MISMATCH_MESSAGE
            );
        }
        catch (VerificationException exc) {
            new Notification(
                eventContext,
                ERROR_TITLE,
                exc.getMessage()
            ).show();
            exc.getComponent().requestFocus();
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return strings[0];
    }

    private void populateLabels() {
        urlLabel.setText(
            new StringResource(eventContext, URL_LABEL_KEY).toString()
        );

        usernameLabel.setText(
            new StringResource(eventContext, USERNAME_LABEL_KEY).toString()
        );

        passwordLabel.setText(
            new StringResource(eventContext, PASSWORD_LABEL_KEY).toString()
        );

        confirmLabel.setText(
            new StringResource(eventContext, CONFIRM_LABEL_KEY).toString()
        );

        poolSizeLabel.setText(
            new StringResource(eventContext, strings[7]).toString()
        );

        idleTimeLabel.setText(
            new StringResource(eventContext, strings[9]).toString()
        );

        idleUnitLabel.setText(
            new StringResource(eventContext, strings[8]).toString()
        );
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());

        add(new JScrollPane(createFormPanel()), strings[11]);
        add(createButtonPanel(), strings[10]);
    }

    private JPanel createFormPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[2], strings[3], strings[6]));

        panel.add(urlLabel);
        panel.add(urlField, strings[5]);

        panel.add(usernameLabel);
        panel.add(usernameField, strings[4]);

        panel.add(passwordLabel);
        panel.add(passwordField, strings[4]);

        panel.add(confirmLabel);
        panel.add(confirmField, strings[4]);

        panel.add(poolSizeLabel);
        panel.add(poolSizeSpinner, strings[4]);

        panel.add(idleTimeLabel);
        panel.add(idleTimeSpinner, strings[1]);

        panel.add(idleUnitLabel);

        return panel;

    }

    private JPanel createButtonPanel() {
        JPanel panel = UITools.createButtonsPanel(
            new JButton[]{actionButton},
            2
        );
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }


    private static char [] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 6;
        }
        return chars;
    }

    // Decodes an encoded string constant.
    private static String decode(char [] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char ch = chars[i];
            switch (i % 5) {
                case 0:
                    ch = (char) (ch ^ 'Z');
                    break;
                case 1:
                    ch = (char) (ch ^ 'd');
                    break;
                case 2:
                    ch = (char) (ch ^ '\u000e');
                    break;
                case 3:
                    ch = (char) (ch ^ '\f');
                    break;
                default:
                    ch = (char) (ch ^ 6);
                    break;
            }
            chars[i] = ch;
        }
        return new String(chars).intern();
    }
}
