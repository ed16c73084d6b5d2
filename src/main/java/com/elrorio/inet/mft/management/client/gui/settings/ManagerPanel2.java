/*
 * Provides a form for the manager connection: an editable host combo pre-filled with the local
 * network addresses, a port, a password with confirmation, a timeout in minutes and a debug flag.
 * An extra option checkbox is shown only when the constructor asks for it. setConfiguration fills
 * the fields and getConfiguration reads them back into a ManagerConfiguration. isCorrect validates
 * the fields and reports the first problem to the user. Texts and layout constraints are looked up
 * by index in the resourceKeys table.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.gui.NetworkInfoProvider;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.net.NetworkInterfaceInfo;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

class ManagerPanel2 extends ContextPanel implements Verifiable {

    /**
     * Fixed at construction. It decides whether optionBox is laid out and whether setOptionChecked
     * has any effect.
     */
    private final boolean optionVisible;
    private final JLabel hostLabel;
    private final JComboBox hostCombo;
    private final JLabel portLabel;
    private final PortSpinner port;
    private final JLabel passwordLabel;
    private final JPasswordField password;
    private final JLabel confirmLabel;
    private final JPasswordField confirmPassword;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeout;
    private final JCheckBox optionBox;
    private final JCheckBox debugBox;

    public ManagerPanel2(EventContext context, boolean optionVisible) {
        super(context);
        this.optionVisible = optionVisible;

        hostLabel = new MarkedLabel();
        // listAddresses runs while the fields are still being assigned. It only needs context,
        // which super(context) has already set.
        hostCombo = new JComboBox<String>(listAddresses());
        // The combo is editable, so the user can type a host that is not among the listed
        // addresses.
        hostCombo.setEditable(true);
        portLabel = new JLabel();
        port = new PortSpinner(1, 65535);
        passwordLabel = new MarkedLabel();
        password = new JPasswordField();
        confirmLabel = new MarkedLabel();
        confirmPassword = new JPasswordField();
        timeoutLabel = new JLabel();
        timeout = new IntegerSpinner(1L, 60L, 1L, 2L);
        optionBox = new JCheckBox();
        debugBox = new JCheckBox();

        localizeLabels();
        buildLayout();
    }

    public ManagerConfiguration getConfiguration() {
        // The selected item is read with toString, so typed text in the editable combo is used as
        // well. The timeout is taken as minutes, for example 2 becomes 120000 ms.
        return new ManagerConfiguration(
                hostCombo.getSelectedItem().toString(),
                port.getIntValue(),
                new String(password.getPassword()),
                timeout.getIntValue() * 60000l,
                debugBox.isSelected());
    }

    public void setConfiguration(ManagerConfiguration conf) {
        // A null configuration leaves all fields as they are.
        if (conf == null)
            return;
        hostCombo.setSelectedItem(conf.getHost());
        port.setIntValue(conf.getPort());
        password.setText(conf.getPassword());
        // Both password fields get the same value, so an unchanged form passes the match check in
        // isCorrect.
        confirmPassword.setText(conf.getPassword());
        // Milliseconds become whole minutes by truncating division, so 90000 ms shows as 1.
        timeout.setIntValue(((int) (conf.getConnectionTimeout() / 60000)));
        debugBox.setSelected(conf.getDebug());
    }

    public boolean isOptionChecked() {
        return optionBox.isSelected();
    }

    public void setOptionChecked(boolean checked) {
        // When the option is hidden, the call is ignored and the box keeps its initial state.
        if (optionVisible)
            optionBox.setSelected(checked);
    }

    /**
     * The checks run in order: a host that isn't blank after trimming, a non-empty password, then
     * a matching confirmation. On the first failure it shows a Notification, focuses the failing
     * component and returns false.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.isTrue(hostCombo.getSelectedItem().toString().trim().length() > 0, hostCombo, resourceKeys[3]);
            ComponentVerifier.notEmpty(password, resourceKeys[2]);
            ComponentVerifier.isTrue(Arrays.equals(password.getPassword(), confirmPassword.getPassword()), password, resourceKeys[2]);
            return true;
        } catch (VerificationException e) {
            new Notification(context, resourceKeys[4], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    private void localizeLabels() {
        hostLabel.setText(new StringResource(context, resourceKeys[8]).toString());
        portLabel.setText(new StringResource(context, resourceKeys[11]).toString());
        passwordLabel.setText(new StringResource(context, resourceKeys[10]).toString());
        confirmLabel.setText(new StringResource(context, resourceKeys[6]).toString());
        timeoutLabel.setText(new StringResource(context, resourceKeys[9]).toString());
        optionBox.setText(new StringResource(context, resourceKeys[5]).toString());
        debugBox.setText(new StringResource(context, resourceKeys[7]).toString());
    }

    private void buildLayout() {
        // The MigLayout constraints, and the cell constraints of each add below, come from
        // resourceKeys.
        setLayout(new MigLayout("", resourceKeys[15], resourceKeys[12]));

        add(hostLabel);
        add(hostCombo, resourceKeys[14]);
        add(portLabel);
        add(port, resourceKeys[17]);
        add(passwordLabel);
        add(password, resourceKeys[14]);
        add(confirmLabel);
        add(confirmPassword, resourceKeys[14]);
        // optionBox sits between the password rows and the timeout row, but only when the option
        // is enabled.
        if (optionVisible) {
            add(optionBox, resourceKeys[13]);
        }
        add(timeoutLabel);
        add(timeout, resourceKeys[17]);
        add(debugBox, resourceKeys[16]);
    }


    /**
     * Gathers the addresses of every network interface into a TreeSet, which sorts them and drops
     * duplicates, and adds one fixed entry from the table. If anything is thrown, the combo gets a
     * single fallback entry.
     */
    public String[] listAddresses() {
        try {
            NetworkInterfaceInfo[] aif = NetworkInfoProvider.getInstance(context).getNetworkInterfaces();
            Set<String> set = new TreeSet<String>();
            set.add(resourceKeys[1]);
            for (int i = 0; i < aif.length; i++)
                set.addAll(Arrays.asList(aif[i].getAddresses()));
            return set.toArray(new String[set.size()]);
        } catch (Throwable e) {
            return new String[]{resourceKeys[0]};
        }
    }

    /**
     * Built once when the class loads. The indexes used above must stay within these 18 entries.
     */
    private final static String[] resourceKeys = new String[]{
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
            decode(scramble("")),
    };

    /**
     * Applies a position-dependent XOR in place, with the key repeating every five chars, and
     * returns an interned String.
     */
    private static String decode(char[] chars) {
        for ( int idx = 0, end = chars.length; idx < end; idx++ ) {
            switch ( idx % 5 ) {
                case 0:
                    chars[ idx ] ^= 0x2f;
                    break;
                case 1:
                    chars[ idx ] ^= 0x35;
                    break;
                case 2:
                    chars[ idx ] ^= 0x4a;
                    break;
                case 3:
                    chars[ idx ] ^= 0x58;
                    break;
                case 4:
                    chars[ idx ] ^= 0x5a;
                    break;
            }
        }
        return new String( chars ).intern();
    }
    
    /**
     * Copies the chars. Only one-char input gets an extra XOR before decode.
     */
    private static char[] scramble(String input) {
        final char[] chars = input.toCharArray();
        if ( chars.length == 1 ) chars[0] ^= 0x5a;
        return chars;
    }
}
