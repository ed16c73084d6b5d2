/*
 * Mirrors a toggle button's selection onto a group of components: selected enables them and
 * unselected disables them. Each target's linked label, stored as a client property under
 * LABELED_BY_PROPERTY, follows the same state. The constructor only syncs once; bind also
 * registers the instance as an item listener and as a listener for ENABLED_PROPERTY on the source.
 * unbind removes both registrations and must be passed the same source. Property events pass a
 * false value straight through, and a true value only while the source is selected.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JToggleButton;

public class Enabler implements ItemListener, PropertyChangeListener {
    private static final String ENABLED_PROPERTY = reveal(prepare(""));
    private static final String LABELED_BY_PROPERTY = reveal(prepare(""));
    private final JToggleButton source;
    private final JComponent[] targets;

    /**
     * The constructor syncs the targets before the listeners are attached, so the state is already
     * consistent when the first event arrives.
     */
    public static Enabler bind(JToggleButton source, JComponent... targets) {
        Enabler enabler = new Enabler(source, targets);
        source.addItemListener(enabler);
        source.addPropertyChangeListener(ENABLED_PROPERTY, enabler);
        return enabler;
    }

    /**
     * Returns the same enabler, so it can be bound again later.
     */
    public static Enabler unbind(Enabler enabler, JToggleButton source) {
        source.removeItemListener(enabler);
        source.removePropertyChangeListener(ENABLED_PROPERTY, enabler);
        return enabler;
    }

    public Enabler(JToggleButton source, JComponent... targets) {
        Assert.notNull(source);
        this.source = source;
        Assert.notNull(targets);
        this.targets = targets;
        // Creating an instance with new instead of bind gives this one-time sync and no further
        // tracking.
        setEnabled(source.isSelected());
    }

    public void itemStateChanged(ItemEvent e) {
        // The value 1 is ItemEvent.SELECTED, so DESELECTED disables the targets.
        setEnabled(e.getStateChange() == 1);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        boolean enabled = Boolean.valueOf(evt.getNewValue().toString());
        // A true value with the source selected enables the targets. A true value with the source
        // unselected changes nothing. A false value disables the targets whatever the selection.
        if (enabled && source.isSelected() || !enabled) {
            setEnabled(enabled);
        }
    }

    /**
     * Public and independent of the source, so callers can force a state that the next event will
     * overwrite.
     */
    public void setEnabled(boolean enabled) {
        JComponent[] components = targets;
        for (int count = components.length, i = 0; i < count; ++i) {
            JComponent target = components[i];
            target.setEnabled(enabled);
            setLabelEnabled(target, enabled);
        }

    }

    private void setLabelEnabled(JComponent target, boolean enabled) {
        // The cast requires the client property to be a JComponent or null; any other type throws
        // ClassCastException.
        JComponent label = (JComponent) target.getClientProperty(LABELED_BY_PROPERTY);
        if (label != null) {
            label.setEnabled(enabled);
        }

    }

    // Decodes the obfuscated string constants.
    private static char[] prepare(String str) {
        // Only a one-character input is XORed here, with the key that reveal applies at every
        // fifth position.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 106);
        }

        return chars;
    }

    private static String reveal(char[] chars) {
        // XORs each character with a key chosen by its index modulo 5, then interns the result.
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0 :
                    key = 4;
                    break;
                case 1 :
                    key = 65;
                    break;
                case 2 :
                    key = 11;
                    break;
                case 3 :
                    key = 64;
                    break;
                default :
                    key = 106;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }
}
