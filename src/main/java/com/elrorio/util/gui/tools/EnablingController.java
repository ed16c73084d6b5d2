/*
 * Enables a group of components while a toggle button is selected and disables them while it is
 * not, switching each target's linked label with it. Unlike Enabler, it registers itself as an
 * item listener and as a listener for ENABLED_PROPERTY inside the constructor, and it offers no
 * way to detach. Targets are synced once at construction. After that, item events toggle them, and
 * property events disable them on false or enable them on true while the source is selected.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToggleButton;

public class EnablingController implements ItemListener, PropertyChangeListener {
    private static final String ENABLED_PROPERTY;
    /**
     * Static initializers run in textual order, so this field is set before the static block
     * assigns ENABLED_PROPERTY. Both are set before any constructor can run.
     */
    private static final String LABELED_BY_PROPERTY = reveal(prepare(""));
    private final JToggleButton source;
    private final JComponent[] targets;
    public static boolean breakAfterFirst;

    static {
        ENABLED_PROPERTY = reveal(prepare(""));
    }

    public EnablingController(JToggleButton source, JComponent... targets) {
        Assert.notNull(source);
        this.source = source;
        this.source.addItemListener(this);
        this.source.addPropertyChangeListener(ENABLED_PROPERTY, this);
        Assert.notNull(targets);
        this.targets = targets;
        // Initial sync, so the targets match the source before any event arrives.
        setEnabled(source.isSelected());
    }

    public void itemStateChanged(ItemEvent e) {
        // The value 1 is ItemEvent.SELECTED; any other state change disables the targets.
        setEnabled(e.getStateChange() == 1);
    }

    private void setEnabled(boolean enable) {
        JComponent[] components = targets;
        for (int count = components.length, i = 0; i < count; ++i) {
            JComponent target = components[i];
            target.setEnabled(enable);
            // The label is cast to JLabel, so the client property must be a JLabel or null, or a
            // ClassCastException is thrown.
            JLabel label = (JLabel) target.getClientProperty(LABELED_BY_PROPERTY);
            if (label != null) {
                label.setEnabled(enable);
            }
        }

    }

    public void propertyChange(PropertyChangeEvent evt) {
        boolean enable = Boolean.valueOf(evt.getNewValue().toString());
        // False always disables the targets. True enables them only while the source is selected,
        // otherwise nothing changes.
        if (enable && source.isSelected() || !enable) {
            setEnabled(enable);
        }

    }

    // Decodes the obfuscated string constants.
    private static char[] prepare(String s) {
        // Only a one-character input is XORed here, with reveal's fifth-position key.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 120);
        }

        return chars;
    }

    private static String reveal(char[] chars) {
        // XORs each character with a key chosen by its index modulo 5, then interns the result.
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0 :
                    key = 108;
                    break;
                case 1 :
                    key = 13;
                    break;
                case 2 :
                    key = 82;
                    break;
                case 3 :
                    key = 124;
                    break;
                default :
                    key = 120;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }
}
