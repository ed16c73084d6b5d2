/*
 * Swing editor for a database log service descriptor: a connection URL, a username, a password
 * with confirmation, a connection pool size and an idle connection time-to-live.
 * setServiceDescriptor copies a DBLogServiceDescriptor into the fields, and getServiceDescriptor
 * builds a new one from them. Both methods convert the idle TTL between the minutes shown in the
 * spinner and the milliseconds held by the descriptor. isCorrect validates the required fields and
 * the password match; on failure it shows a notification and focuses the component that failed.
 * Label texts and layout constraints come from resource keys and strings held in static fields.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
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

/**
 * Database log service configuration panel
 */
final class DbLogServicePanel extends JPanel implements ServiceEditor {

    /**
     * Resource keys for labels and validation messages, resolved through the context each time
     * they are used.
     */
    private static final String urlLabelKey = decodeString(toKeyedChars(""));
    private static final String usernameLabelKey = decodeString(toKeyedChars(""));
    private static final String passwordLabelKey = decodeString(toKeyedChars(""));
    private static final String confirmPasswordLabelKey = decodeString(toKeyedChars(""));
    private static final String errorTitleKey = decodeString(toKeyedChars(""));
    private static final String urlRequiredKey = decodeString(toKeyedChars(""));
    private static final String usernameRequiredKey = decodeString(toKeyedChars(""));
    private static final String passwordMismatchKey = decodeString(toKeyedChars(""));
    private static final long MILLIS_PER_MINUTE = 60000L;

    /**
     * Components are created first because applyLabelTexts and layoutComponents both read these
     * fields.
     */
    public DbLogServicePanel(EventContext context) {
        int i = ServiceDescriptorAction2.flag;
        Assert.notNull(context);
        this.context = context;

        urlLabel = new MarkedLabel();
        urlField = new JTextField();

        usernameLabel = new MarkedLabel();
        usernameField = new JTextField(20);

        passwordLabel = new JLabel();
        passwordField = new JPasswordField(20);

        confirmPasswordLabel = new JLabel();
        confirmPasswordField = new JPasswordField(20);

        poolSizeLabel = new JLabel();
        poolSizeSpinner = new IntegerSpinner(0L, 100L, 1L, 5L);

        idleTtlLabel = new JLabel();
        idleTtlSpinner = new IntegerSpinner(1L, 60L, 1L, 5L);

        idleTtlUnitLabel = new JLabel();
        // The button's action receives this panel as well as the context.
        actionButton = new JButton(new ServiceDescriptorAction2(this.context, this));
        applyLabelTexts();
        layoutComponents();
        if (i != 0)
            AbstractEvent.dispatchDepth++;
    }

    /**
     * Builds the empty panel, then fills every field from the descriptor.
     */
    public DbLogServicePanel(EventContext context, DBLogServiceDescriptor serviceDescriptor) {
        this(context);
        setServiceDescriptor(serviceDescriptor);
    }

    /**
     * Accepts only DBLogServiceDescriptor instances, including subclasses; null yields false
     * because instanceof fails on null.
     */
    public boolean accepts(ServiceDescriptor serviceDescriptor) {
        return serviceDescriptor instanceof DBLogServiceDescriptor;
    }

    /**
     * Builds a fresh descriptor on every call, turning the password char array into a String. The
     * TTL spinner holds minutes, so a value of 5 becomes 5 * 60000 = 300000 milliseconds.
     */
    public ServiceDescriptor getServiceDescriptor() {
        return new DBLogServiceDescriptor(
                urlField.getText(),
                usernameField.getText(),
                new String(passwordField.getPassword()),
                poolSizeSpinner.getIntValue(),
                idleTtlSpinner.getLongValue() * 60000L
        );
    }

    /**
     * The unchecked cast throws ClassCastException for other descriptor types, so callers should
     * check accepts first. Both password fields get the stored password, so a freshly loaded
     * descriptor passes the match check.
     */
    public void setServiceDescriptor(ServiceDescriptor serviceDescriptor) {
        DBLogServiceDescriptor descriptor = (DBLogServiceDescriptor) serviceDescriptor;
        urlField.setText(descriptor.getUrl());
        usernameField.setText(descriptor.getUsername());
        passwordField.setText(descriptor.getPassword());
        confirmPasswordField.setText(descriptor.getPassword());
        poolSizeSpinner.setIntValue(descriptor.getPoolSize());
        // Integer division truncates to whole minutes: 90000 ms shows as 1, and a round trip
        // through getServiceDescriptor then yields 60000.
        idleTtlSpinner.setLongValue(descriptor.getIdleConnectionTTL() / 60000L);
    }

    /**
     * The panel holds nothing that needs releasing here.
     */
    public void destroy() {
    }

    /**
     * Checks run in order (URL, then username, then password match), and the first failure skips
     * the rest. The exception carries the failing component, which receives focus after the
     * notification is shown.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(urlField, (new StringResource(context, urlRequiredKey)).toString());
            ComponentVerifier.notEmpty(usernameField, (new StringResource(context, usernameRequiredKey)).toString());
            // Compares the char arrays directly, so the passwords never become Strings for this
            // check; two empty fields count as matching.
            ComponentVerifier.isTrue(
                    Arrays.equals(passwordField.getPassword(), confirmPasswordField.getPassword()),
                    passwordField,
                    (new StringResource(context, passwordMismatchKey)).toString());
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        // The display name of this editor is strings[0].
        return strings[0];
    }

    /**
     * Each key is looked up at call time, so the texts reflect the context's current resources.
     */
    private void applyLabelTexts() {
        urlLabel.setText((new StringResource(context, urlLabelKey)).toString());
        usernameLabel.setText((new StringResource(context, usernameLabelKey)).toString());
        passwordLabel.setText((new StringResource(context, passwordLabelKey)).toString());
        confirmPasswordLabel.setText((new StringResource(context, confirmPasswordLabelKey)).toString());
        poolSizeLabel.setText((new StringResource(context, strings[3])).toString());
        idleTtlLabel.setText((new StringResource(context, strings[2])).toString());
        idleTtlUnitLabel.setText((new StringResource(context, strings[1])).toString());
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        // strings[12] and strings[11] are the BorderLayout positions for the scrollable fields
        // panel and the button row.
        add(new JScrollPane(createFieldsPanel()), strings[12]);
        add(createButtonPanel(), strings[11]);
    }

    private JPanel createFieldsPanel() {
        // The MigLayout layout, column and row constraints are strings 8, 9 and 10.
        JPanel panel = new JPanel(new MigLayout(strings[8], strings[9], strings[10]));
        panel.add(urlLabel);
        // Components go in label/field order, and each field's constraint string (strings 4 to 7)
        // sets its placement in the grid.
        panel.add(urlField, strings[7]);
        panel.add(usernameLabel);
        panel.add(usernameField, strings[4]);
        panel.add(passwordLabel);
        panel.add(passwordField, strings[4]);
        panel.add(confirmPasswordLabel);
        panel.add(confirmPasswordField, strings[4]);
        panel.add(poolSizeLabel);
        panel.add(poolSizeSpinner, strings[6]);
        panel.add(idleTtlLabel);
        panel.add(idleTtlSpinner, strings[5]);
        panel.add(idleTtlUnitLabel, strings[6]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[]{actionButton}, 2);
        // A 12-pixel top gap separates the button row from the fields above it.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    private final EventContext context;
    private final JLabel urlLabel;
    private final JTextField urlField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmPasswordLabel;
    private final JPasswordField confirmPasswordField;
    private final JLabel poolSizeLabel;
    private final IntegerSpinner poolSizeSpinner;
    private final JLabel idleTtlLabel;
    private final IntegerSpinner idleTtlSpinner;
    private final JLabel idleTtlUnitLabel;
    protected final JButton actionButton;

    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 78;
        return chars;
    }

    /**
     * XORs each character with one of five fixed values chosen by index modulo 5. ac and chars are
     * the same array, so the input is changed in place before it is interned.
     */
    private static String decodeString(char[] chars) {
        char ac[] = chars;
        int k = ac.length;
        for (int i = 0; i < k; i++) {
            int j;
            switch (i % 5) {
                case 0:
                    j = 80;
                    break;

                case 1:
                    j = 12;
                    break;

                case 2:
                    j = 125;
                    break;

                case 3:
                    j = 107;
                    break;

                default:
                    j = 78;
                    break;
            }
            ac[i] = (char) (ac[i] ^ j);
        }
        return (new String(chars)).intern();
    }

    /**
     * Thirteen strings: the display name, the pool and TTL label keys, and the layout constraints,
     * read by index in the methods above.
     */
    private static final String[] strings;

    static {
        String as[] = new String[13];
        as[0] = decodeString(toKeyedChars(""));
        as[1] = decodeString(toKeyedChars(""));
        as[2] = decodeString(toKeyedChars(""));
        as[3] = decodeString(toKeyedChars(""));
        as[4] = decodeString(toKeyedChars(""));
        as[5] = decodeString(toKeyedChars(""));
        as[6] = decodeString(toKeyedChars(""));
        as[7] = decodeString(toKeyedChars(""));
        as[8] = decodeString(toKeyedChars(""));
        as[9] = decodeString(toKeyedChars(""));
        as[10] = decodeString(toKeyedChars(""));
        as[11] = decodeString(toKeyedChars(""));
        as[12] = decodeString(toKeyedChars(""));
        strings = as;
    }
}
