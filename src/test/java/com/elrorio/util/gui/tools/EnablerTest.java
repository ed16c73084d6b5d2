package com.elrorio.util.gui.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.Test;

public class EnablerTest {

    @Test
    public void targetsFollowTheToggle() {
        JToggleButton toggle = new JToggleButton();
        JTextField first = new JTextField();
        JTextField second = new JTextField();
        Enabler.bind(toggle, first, second);
        assertFalse(first.isEnabled());
        assertFalse(second.isEnabled());

        toggle.setSelected(true);
        assertTrue(first.isEnabled());
        assertTrue(second.isEnabled());

        toggle.setSelected(false);
        assertFalse(first.isEnabled());
        assertFalse(second.isEnabled());
    }

    @Test
    public void unboundTargetsStayAsTheyAre() {
        JToggleButton toggle = new JToggleButton();
        JTextField field = new JTextField();
        Enabler.unbind(Enabler.bind(toggle, field), toggle);
        toggle.setSelected(true);
        assertFalse(field.isEnabled());
    }
}
