/*
 * Edits the security service settings: an optional authentication timeout in seconds, an optional
 * limit on authentication attempts paired with a timeout in minutes, and a panel of IP access
 * rules. The constructor wires the checkboxes to their spinners, builds the form and loads the
 * given configuration. getConfiguration maps each disabled option to null and converts spinner
 * values to milliseconds.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.gui.IpAccessRulesPanel;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class SecurityPanel extends ContextPanel {

    /**
     * Used for the attempts timeout spinner, which counts minutes.
     */
    private final static long MINUTE_MILLIS = 60 * 1000;
    /**
     * Used for the authentication timeout spinner, which counts seconds.
     */
    private final static long SECOND_MILLIS = 1000;

    private final JCheckBox authTimeoutEnabled = new JCheckBox();
    private final IntegerSpinner authTimeout = new IntegerSpinner(1L, 10L, 1L, 1L);
    private final JLabel authTimeoutLabel = new JLabel();
    private final JCheckBox maxAttemptsEnabled;
    private final IntegerSpinner maxAttempts;
    private final JLabel maxAttemptsLabel;
    private final IntegerSpinner maxTimeout;
    private final JLabel maxTimeoutLabel;
    private final IpAccessRulesPanel rulesPanel;

    SecurityPanel(EventContext context, SecurityServiceConfiguration configuration) {
        super(context);
        // Both controllers are attached before the configuration is loaded, and the attempts box
        // controls both of its spinners.
        new EnablingController(authTimeoutEnabled, authTimeout);
        maxAttemptsEnabled = new JCheckBox();
        maxAttempts = new IntegerSpinner(1L, 10L, 1L, 3L);
        maxAttemptsLabel = new JLabel();
        maxTimeout = new IntegerSpinner(1L, 10L, 1L, 1L);
        maxTimeoutLabel = new JLabel();
        new EnablingController(maxAttemptsEnabled, maxAttempts, maxTimeout);
        // The rules panel gets its rules here, not in loadConfiguration, and getConfiguration
        // later reads them back from it.
        this.rulesPanel = new IpAccessRulesPanel(this.context, configuration.getRules());
        localizeLabels();
        buildLayout();
        loadConfiguration(configuration);

    }

    public SecurityServiceConfiguration getConfiguration() {
        // Unchecked options become null. For example, an auth timeout of 5 gives 5000 ms, and a
        // max timeout of 2 gives 120000 ms. The last argument is always null from this panel.
        return new SecurityServiceConfiguration(rulesPanel.getRules(),
                authTimeoutEnabled.isSelected() ? new Long(authTimeout.getLongValue() * SECOND_MILLIS) : null,
                maxAttemptsEnabled.isSelected() ? new Integer(maxAttempts.getIntValue()) : null,
                maxAttemptsEnabled.isSelected() ? new Long(maxTimeout.getLongValue() * MINUTE_MILLIS) : null, null);
    }

    @Override
    public String toString() {
        return new StringResource(context, resourceKeys[10]).toString();
    }

    private void loadConfiguration(SecurityServiceConfiguration configuration) {
        // A null timeout unchecks its box, and the spinner falls back to 1.
        authTimeoutEnabled.setSelected(configuration.getAuthenticationTimeout() != null);
        authTimeout.setLongValue(configuration.getAuthenticationTimeout() != null ?
                configuration.getAuthenticationTimeout().longValue() / SECOND_MILLIS : 1);
        maxAttemptsEnabled.setSelected(configuration.getMaxAuthenticationAttempts() != null);
        maxAttempts.setIntValue(configuration.getMaxAuthenticationAttempts() != null ?
                configuration.getMaxAuthenticationAttempts().intValue() : 3);
        // The timeout is read on its own, not through the attempts box. Truncating division turns
        // 90000 ms into 1 minute, and a null value shows 1.
        maxTimeout.setLongValue(configuration.getMaxAuthenticationTimeout() != null ?
                configuration.getMaxAuthenticationTimeout().longValue() / MINUTE_MILLIS : 1);
    }

    private void localizeLabels() {
        authTimeoutEnabled.setText(new StringResource(context, resourceKeys[1]).toString());
        authTimeoutLabel.setText(new StringResource(context, resourceKeys[3]).toString());
        maxAttemptsEnabled.setText(new StringResource(context, resourceKeys[0]).toString());
        maxAttemptsLabel.setText(new StringResource(context, resourceKeys[2]).toString());
        maxTimeoutLabel.setText(new StringResource(context, resourceKeys[4]).toString());
    }


    private void buildLayout() {
        setLayout(new BorderLayout());
        // The second argument is the BorderLayout position, taken from the resource table, for the
        // form and for the rules panel.
        add(createFormPanel(), resourceKeys[8]);
        add(rulesPanel, resourceKeys[9]);
    }


    private Component createFormPanel() {
        JPanel body = new JPanel(new MigLayout("", resourceKeys[5], resourceKeys[7]));
        body.add(authTimeoutEnabled);
        // Each spinner is grouped with its label in one sub-panel, so it takes a single cell next
        // to its checkbox.
        body.add(UITools.createPanel(new JComponent[]{authTimeout, authTimeoutLabel}), resourceKeys[6]);
        body.add(maxAttemptsEnabled);
        body.add(UITools.createPanel(new JComponent[]{maxAttempts, maxAttemptsLabel, maxTimeout, maxTimeoutLabel}), resourceKeys[6]);

        return body;
    }

    /**
     * Built once when the class loads. The indexes used above must stay within these 11 entries.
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
    };

    /**
     * XORs each char in place with a key that depends on its position modulo 5, then returns the
     * interned String.
     */
    private static String decode(char[] chars) {
        for ( int idx = 0, end = chars.length; idx < end; idx++ ) {
            switch ( idx % 5 ) {
                case 0:
                    chars[ idx ] ^= 0x3;
                    break;
                case 1:
                    chars[ idx ] ^= 0x35;
                    break;
                case 2:
                    chars[ idx ] ^= 0x70;
                    break;
                case 3:
                    chars[ idx ] ^= 0x4c;
                    break;
                case 4:
                    chars[ idx ] ^= 0x5e;
                    break;
            }
        }
        return new String( chars ).intern();
    }

    /**
     * Copies the chars. A one-char input is XORed once before decode.
     */
    private static char[] scramble(String input) {
        final char[] chars = input.toCharArray();
        if ( chars.length == 1 ) chars[0] ^= 0x5e;
        return chars;
    }
}
