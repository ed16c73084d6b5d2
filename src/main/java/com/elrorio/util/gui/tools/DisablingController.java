/*
 * Keeps a group of components enabled while a toggle button is unselected and disables them while
 * it is selected, the inverse of its selection. The constructor registers the instance on the
 * source as an item listener and as a listener for the property named by ENABLED_PROPERTY. It then
 * applies the current selection once, so the targets start in the right state. Item events do the
 * normal toggling. Events for that property can only re-enable targets, and only while the source
 * is not selected.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JToggleButton;

public class DisablingController implements ItemListener, PropertyChangeListener {
    /**
     * Name of the source property this controller listens to, built once when the class loads.
     */
    private static final String ENABLED_PROPERTY = reveal(prepare(""));
    private final JToggleButton source;
    private final JComponent[] targets;

    public DisablingController(JToggleButton source, JComponent[] targets) {
        Assert.notNull(source);
        this.source = source;
        this.source.addItemListener(this);
        this.source.addPropertyChangeListener(ENABLED_PROPERTY, this);
        Assert.notNull(targets);
        this.targets = targets;
        // Initial sync: a source that is already selected disables the targets at once.
        setEnabled(!source.isSelected());
    }

    public DisablingController(JCheckBox source, JComponent target) {
        // JCheckBox is a JToggleButton, so these shortcuts wrap one or two targets in an array and
        // delegate.
        this(source, new JComponent[]{target});
    }

    public DisablingController(JCheckBox source, JComponent target1, JComponent target2) {
        this(source, new JComponent[]{target1, target2});
    }

    public void itemStateChanged(ItemEvent e) {
        // SELECTED disables the targets, and DESELECTED enables them.
        setEnabled(e.getStateChange() != ItemEvent.SELECTED);
    }

    private void setEnabled(boolean enable) {
        JComponent[] components = targets;
        // Elements are not checked, so a null entry in targets throws NullPointerException here.
        for (int count = components.length, i = 0; i < count; ++i) {
            JComponent target = components[i];
            target.setEnabled(enable);
        }

    }

    public void propertyChange(PropertyChangeEvent evt) {
        // The new value must be non-null. Its string form is parsed by Boolean.valueOf, and
        // anything other than "true" (ignoring case) gives false.
        boolean enabled = Boolean.valueOf(evt.getNewValue().toString());
        // A true value while the source is selected leaves the targets disabled, keeping them in
        // line with the selection.
        if (enabled && source.isSelected()) {
            return;
        }

        // A false value changes nothing, so this handler can enable targets but never disable
        // them.
        if (enabled) {
            setEnabled(enabled);
        }

    }

    // Decodes the obfuscated string constants.
    private static char[] prepare(String str) {
        // Copies the characters. Only a one-character input is XORed here, with the same key that
        // reveal uses for every fifth position; longer inputs pass through unchanged.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 66);
        }

        return chars;
    }

    private static String reveal(char[] chars) {
        // XORs each character with a key chosen by its index modulo 5. The result is interned, so
        // equal constants share one String instance.
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0 :
                    key = 3;
                    break;
                case 1 :
                    key = 104;
                    break;
                case 2 :
                    key = 83;
                    break;
                case 3 :
                    key = 46;
                    break;
                default :
                    key = 66;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }
}
