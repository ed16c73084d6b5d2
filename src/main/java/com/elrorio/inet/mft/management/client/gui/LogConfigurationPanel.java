/*
 * Presents a single verbose checkbox for a LogConfiguration and converts between the stored
 * configuration and the box state. The constructor first looks for the configuration in the array
 * passed in, then through DescriptorFactory, and throws if neither yields one. It then labels,
 * lays out and loads the box. load copies the stored configuration into the box. commit replaces
 * the stored configuration with one built from the box, so a load after commit shows the committed
 * value.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.StringResource;

import javax.swing.JCheckBox;

class LogConfigurationPanel extends StandardPanel {
    private static final String label;

    private final EventContext context;

    /**
     * Holds the configuration from the last lookup or commit; load reads it, and commit replaces
     * it.
     */
    private LogConfiguration configuration;

    private final JCheckBox verboseBox;

    private static final String[] strings;

    static {
        String[] values = new String[2];
        label = decode(prepare(""));
        values[0] = decode(prepare(""));
        values[1] = decode(prepare(""));
        strings = values;
    }

    public LogConfigurationPanel(EventContext context, Configuration[] configurations) throws Throwable {
        Assert.notNull(context);
        this.context = context;
        this.configuration = findConfiguration(configurations);
        this.verboseBox = new JCheckBox();
        // The load call at the end of the constructor overwrites this initial selection with the
        // found configuration's verbose value.
        verboseBox.setSelected(true);
        initLabel();
        layoutComponents();
        load();
    }

    /**
     * Builds a new LogConfiguration from the box on each call, or returns null when isInputValid
     * is false, so callers must handle null.
     */
    public LogConfiguration getConfiguration() {
        if (!isInputValid()) {
            return null;
        }
        return new LogConfiguration(verboseBox.isSelected());
    }

    public void commit() {
        configuration = getConfiguration();
    }

    public void load() {
        verboseBox.setSelected(configuration.getVerbose());
    }

    public boolean isInputValid() {
        return true;
    }

    @Override
    public String toString() {
        return strings[1];
    }

    /**
     * The supplied array takes priority: DescriptorFactory.load is called only when no element is
     * accepted by the Instance(LogConfiguration.class) test. If both sources fail, an Exception
     * with a message from the table is thrown.
     */
    private LogConfiguration findConfiguration(Configuration[] configurations) throws Throwable {
        LogConfiguration configuration = (LogConfiguration) Algorithms.find(configurations, new Instance(LogConfiguration.class));
        if (configuration == null) {
            configuration = (LogConfiguration) new DescriptorFactory(context).load().findConfiguration(LogConfiguration.class);
        }
        if (configuration == null) {
            throw new Exception(strings[0]);
        }
        return configuration;
    }

    private void initLabel() {
        verboseBox.setText(new StringResource(context, label).toString());
    }

    private void layoutComponents() {
        addCheckBox(verboseBox);
        finish();
        useEmptyBorder();
    }

    // Decodes the obfuscated string constants.
    private static char[] prepare(String s) {
        // A one-character input gets an extra XOR on its only char before decode applies the
        // positional key; other lengths pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1c;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys chosen by its index modulo 5, then returns the
     * interned string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
