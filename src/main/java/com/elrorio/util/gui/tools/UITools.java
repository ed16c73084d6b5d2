package com.elrorio.util.gui.tools;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Layout helpers after the Java look and feel design guidelines.
 */
public class UITools {
    private static final int BUTTON_GAP = 5;
    private static final int COMPONENT_GAP = 5;

    private UITools() {
    }

    public static JDialog createDialog(Component parent) {
        Window window = parent == null ? null
                : parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
        if (window instanceof Frame) {
            return new JDialog((Frame) window);
        }
        if (window instanceof Dialog) {
            return new JDialog((Dialog) window);
        }
        return new JDialog();
    }

    public static Border createRecommendedBorder() {
        return BorderFactory.createEmptyBorder(12, 12, 11, 11);
    }

    public static Border createDataBorder() {
        return BorderFactory.createEmptyBorder(12, 12, 0, 11);
    }

    public static Border createButtonsBorder() {
        return BorderFactory.createEmptyBorder(17, 12, 11, 11);
    }

    public static void setupStroke(JComponent component, int keyCode, String actionName, Action action) {
        component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyCode, 0), actionName);
        component.getActionMap().put(actionName, action);
    }

    public static void makeSameWidth(JComponent... components) {
        int width = 0;
        for (int i = 0; i < components.length; ++i) {
            components[i].setPreferredSize(null);
            width = Math.max(width, components[i].getPreferredSize().width);
        }
        for (int i = 0; i < components.length; ++i) {
            Dimension size = components[i].getPreferredSize();
            components[i].setPreferredSize(new Dimension(width, size.height));
        }
    }

    /**
     * Lays the buttons out in a row of same width buttons.
     *
     * @param alignment FlowLayout.LEFT, FlowLayout.CENTER or FlowLayout.RIGHT
     */
    public static JPanel createButtonsPanel(JButton[] buttons, int alignment) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        if (alignment != FlowLayout.LEFT) {
            panel.add(Box.createHorizontalGlue());
        }
        for (int i = 0; i < buttons.length; ++i) {
            if (i > 0) {
                panel.add(Box.createHorizontalStrut(BUTTON_GAP));
            }
            panel.add(buttons[i]);
        }
        if (alignment != FlowLayout.RIGHT) {
            panel.add(Box.createHorizontalGlue());
        }
        makeSameWidth(buttons);
        return panel;
    }

    public static JPanel createHorizontalPanel(JComponent[] components, int anchor, boolean fill) {
        JPanel panel = new JPanel(new GridBagLayout());
        for (int i = 0; i < components.length; ++i) {
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = i;
            constraints.gridy = 0;
            constraints.weightx = 1.0;
            constraints.anchor = anchor;
            constraints.fill = fill ? GridBagConstraints.BOTH : GridBagConstraints.NONE;
            constraints.insets = new Insets(0, i > 0 ? COMPONENT_GAP : 0, 0, 0);
            panel.add(components[i], constraints);
        }
        return panel;
    }

    public static JPanel createVerticalPanel(JComponent[] components) {
        JPanel panel = new JPanel(new GridBagLayout());
        for (int i = 0; i < components.length; ++i) {
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = i;
            constraints.weightx = 1.0;
            constraints.weighty = i == components.length - 1 ? 1.0 : 0.0;
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.insets = new Insets(i > 0 ? COMPONENT_GAP : 0, 0, 0, 0);
            panel.add(components[i], constraints);
        }
        return panel;
    }

    public static JPanel createPanel(JComponent[] components) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        for (int i = 0; i < components.length; ++i) {
            if (i > 0) {
                panel.add(Box.createHorizontalStrut(COMPONENT_GAP));
            }
            panel.add(components[i]);
        }
        panel.add(Box.createHorizontalGlue());
        return panel;
    }
}
