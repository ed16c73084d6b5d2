/*
 * Builds a modal Swing dialog that shows an expression read-only, offers one input widget per
 * property and reports the entered values back to a listener. The constructor creates the
 * components and calls init, which assembles the content pane, wires window closing, buttons and
 * keystrokes, and then applies localized texts from a Resources bundle. A caller passes its
 * Listener to show, and submit, cancel and window closing are all routed to that listener, so show
 * must run before any of them fire. setProperties rebuilds the widget panel and the elements list
 * together, and getValues then reads from that list.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.MessageDialog;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class ExpressionTestDialog implements ExpressionTestView {

    /**
     * Fixed dialog size in pixels, applied in init before the dialog is centred on screen.
     */
    private static final Dimension SIZE = new Dimension(500, 537);

    private final Resources resources;

    private final JDialog dialog;
    private final JLabel panelDescriptionLabel;
    private final JLabel expressionLabel;
    private final JTextArea expressionArea;
    private final JPanel propertiesPanel;
    private final JButton submitButton;
    private final JButton cancelButton;
    /**
     * ValuePanels currently on screen, kept in step with propertiesPanel by setProperties so
     * getValues reads the same widgets the user sees.
     */
    private final Collection<ValuePanel> elements;

    /**
     * Set only by show; the button, window-close and keystroke handlers call it, so they rely on
     * show having run first.
     */
    private Listener listener;

    public ExpressionTestDialog() {
        boolean flag = loopBreakFlag;
        resources = new Resources(strings[23]);

        dialog = new JDialog();
        panelDescriptionLabel = new JLabel();
        expressionLabel = new JLabel();
        expressionArea = new JTextArea(2, 20);
        propertiesPanel = new JPanel();
        submitButton = new JButton();
        cancelButton = new JButton();
        elements = CollectionTools.newLinkedList();

        // init runs after every field is assigned because it reads all of them, such as the
        // buttons for listeners and the labels for texts.
        init();
        if (flag) {
            AbstractEvent.counter++;
        }
    }

    /**
     * The listener is stored before setVisible because the dialog is modal: setVisible blocks
     * until the dialog is disposed, and events that arrive meanwhile already need the listener.
     */
    public void show(Listener listener) {
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Disposes rather than just hiding, which releases the window's native resources and ends the
     * modal block in show.
     */
    public void hide() {
        dialog.dispose();
    }

    public void setExpression(String expression) {
        expressionArea.setText(expression);
    }

    /**
     * Clears the panel and the list together so the two never disagree, then adds one ValuePanel
     * per property, typed by the property's type; an unsupported type can make the ValuePanel
     * constructor throw IllegalArgumentException.
     */
    public void setProperties(Collection<ObjectProperty> properties) {
        boolean flag = loopBreakFlag;
        propertiesPanel.removeAll();
        elements.clear();

        for (ObjectProperty property : properties) {
            ValuePanel valuePanel = new ValuePanel(property.getPropertyType(), property.getName());
            valuePanel.addTo(propertiesPanel);
            elements.add(valuePanel);
            if (flag) {
                break;
            }
        }
    }

    /**
     * Maps each widget's property name to its current value; if two panels share a name, Map.put
     * keeps only the value of the later one.
     */
    public Map<String, Object> getValues() {
        boolean flag = loopBreakFlag;
        Map<String, Object> result = CollectionTools.newMap();
        for (ValuePanel valuePanel : elements) {
            result.put(valuePanel.getName(), valuePanel.getValue());
            if (flag) {
                break;
            }
        }
        return result;
    }

    /**
     * Both result messages are parented to the dialog so they appear over it, and neither call
     * closes the dialog, so the user can change values and submit again.
     */
    public void showTestTrue() {
        MessageDialog.showInformation(dialog, resources.getString(strings[6]), resources.getString(strings[7]));
    }

    public void showTestFalse() {
        MessageDialog.showError(dialog, resources.getString(strings[5]), resources.getString(strings[4]));
    }

    private void init() {
        dialog.setContentPane(createContentPane());
        // DO_NOTHING_ON_CLOSE leaves closing to the window listener below, so the title-bar close
        // acts like Cancel and the listener decides whether to hide.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                ExpressionTestDialog.this.windowClosing();
            }
        });
        // Modal, so show blocks its caller until hide disposes the dialog.
        dialog.setModal(true);
        dialog.setSize(SIZE);
        // A null component centres the dialog on the screen.
        dialog.setLocationRelativeTo(null);
        // Must follow setContentPane, because setupStrokes binds keys on the content pane
        // installed above.
        setupStrokes();
        initI18n();
    }

    private void windowClosing() {
        cancelButtonActionPerformed();
    }

    private JComponent createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.add(createDescriptionPanel(), strings[0]);
        contentPane.add(createDataPanel(), strings[1]);
        contentPane.add(createButtonBar(), strings[24]);
        return contentPane;
    }

    /**
     * White banner with 12-pixel gaps and an etched border holding the localized description
     * label.
     */
    private JPanel createDescriptionPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(panelDescriptionLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JComponent createDataPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createExpressionPanel(), strings[0]);
        // propertiesPanel gets its layout here and is wrapped in a scroll pane, so a long property
        // list scrolls inside the fixed-size dialog.
        propertiesPanel.setLayout(new MigLayout("", strings[3], strings[2]));
        panel.add(new JScrollPane(propertiesPanel), strings[1]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JComponent createExpressionPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[9], strings[14], strings[2]));
        panel.add(expressionLabel, strings[15]);
        // The expression is read-only; only the property values are editable.
        expressionArea.setEditable(false);
        panel.add(new JScrollPane(expressionArea), strings[13]);
        return panel;
    }

    private JPanel createButtonBar() {
        JPanel panel = new JPanel(new MigLayout(strings[9], strings[8], ""));

        // Clicks go through the private handlers, the same ones window closing uses, so every path
        // reaches the same listener method.
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                submitButtonActionPerformed();
            }
        });

        panel.add(submitButton, strings[10]);

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButtonActionPerformed();
            }
        });

        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void submitButtonActionPerformed() {
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    /**
     * Registers Enter and Escape on the content pane, passing the action the submit and cancel
     * buttons hold at the time this runs.
     */
    private void setupStrokes() {
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER,
                strings[11], submitButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE,
                strings[12], cancelButton.getAction());
    }
    
    /**
     * Texts and mnemonics come from the resource bundle; makeSameWidth runs last so it measures
     * the buttons with their final labels.
     */
    private void initI18n() {
        dialog.setTitle(resources.getString(strings[20]));
        panelDescriptionLabel.setText(resources.getString(strings[22]));
        expressionLabel.setText(resources.getString(strings[18]));
        submitButton.setText(resources.getString(strings[17]));
        submitButton.setMnemonic(resources.getChar(strings[21]));
        cancelButton.setText(resources.getString(strings[19]));
        cancelButton.setMnemonic(resources.getChar(strings[16]));
        UITools.makeSameWidth(submitButton, cancelButton);
    }


    // Shared flag; when set, loops stop after their first element
    public static boolean loopBreakFlag = false;
    /**
     * Built once at class load by decode; the layout and text code looks entries up by index, so
     * their order must stay fixed.
     */
    private static final String [] strings = {decode(toKeyedChars("")), decode(toKeyedChars("")),
            decode(toKeyedChars("")), decode(toKeyedChars("")), decode(toKeyedChars("")),
            decode(toKeyedChars("")), decode(toKeyedChars("")), decode(toKeyedChars("")),
            decode(toKeyedChars("")), decode(toKeyedChars("")), decode(toKeyedChars("")),
            decode(toKeyedChars("")), decode(toKeyedChars("")), decode(toKeyedChars("")),
            decode(toKeyedChars("")), decode(toKeyedChars("")), decode(toKeyedChars("")),
            decode(toKeyedChars("")), decode(toKeyedChars("")), decode(toKeyedChars("")),
            decode(toKeyedChars("")), decode(toKeyedChars("")), decode(toKeyedChars("")),
            decode(toKeyedChars("")), decode(toKeyedChars(""))};

    /**
     * Returns the characters as a fresh array that decode then overwrites in place; a
     * one-character string has that character XORed with 95 first.
     */
    private static char[] toKeyedChars(String clear) {
        char[] clearChars = clear.toCharArray();
        if (clearChars.length==1) clearChars[0] ^= 95;
        return clearChars;
    }

    // XORs each character with a five-value repeating key
    private static String decode(char[] encoded) {
        int processed = encoded.length;
        // Works in place on the array it is given, so the caller's array is changed.
        char[] result = encoded;
        for (int i=0; processed>i; i++) {
            int key;
            // The index modulo 5 picks the key, e.g. index 7 gives 7 % 5 = 2, so key 107.
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 95;
                    break;
            }
            result[i] = (char) (result[i] ^ key);
        }
        // Interning returns the pooled instance, so equal decoded strings share one object.
        return new String(result).intern();
    }

}
