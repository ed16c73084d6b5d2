/*
 * Shows a modal Swing dialog for editing one upload-form element: its name, its type (chosen from
 * a combo box), a value text and a required flag. The constructor builds the whole window once: a
 * white description header, a MigLayout data grid and a button bar, followed by key bindings and
 * localized texts. A controller passes a Listener to show, which blocks while the dialog is
 * visible. The Submit button, the Cancel button and the window close box each pass this view to
 * the listener. The listener reads the getters, which return the live component values, and then
 * either calls hide or calls one of the error methods.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class ElementDialog implements ElementView {

    /**
     * Fixed window size applied in init; the dialog is never packed, so the three panels must fit
     * within 400x300.
     */
    private static final Dimension SIZE = new Dimension(400, 300);

    /**
     * Bundle for every user-visible text in the dialog, opened under the name held in strings[6].
     */
    private final Resources resources = new Resources(strings[6]);
    /**
     * One JDialog serves every show/hide cycle; hide only disposes it, so a later show displays
     * the same components with whatever values they still hold.
     */
    private final JDialog dialog = new JDialog();
    private final JLabel panelDescriptionLabel = new JLabel();
    private final JLabel nameLabel = new JLabel();
    private final JTextField nameField = new JTextField();
    private final JLabel typesLabel = new JLabel();
    private final JComboBox<String> typesBox = new JComboBox<String>();
    private final JLabel valueLabel = new JLabel();
    private final JTextField valueField = new JTextField();
    private final JCheckBox requiredBox = new JCheckBox();
    private final JButton submitButton = new JButton();
    private final JButton cancelButton = new JButton();
    /**
     * Null until the first show; both button handlers dereference it.
     */
    private Listener listener;

    /**
     * Builds the complete UI up front but leaves the dialog hidden until show is called.
     */
    public ElementDialog() {
        init();
    }

    @Override
    public void show(Listener listener) {
        this.listener = listener;
        dialog.setVisible(true);
    }

    @Override
    public void hide() {
        dialog.dispose();
    }

    @Override
    public void setNew(boolean flag) {
        dialog.setTitle(flag ? resources.getString(strings[1]) : resources.getString(strings[0]));
        nameField.setEditable(flag);
    }

    @Override
    public String getName() {
        return nameField.getText();
    }

    @Override
    public void setName(String name) {
        nameField.setText(name);
    }

    @Override
    public String getType() {
        return typesBox.getSelectedItem().toString();
    }

    @Override
    public void setType(String type) {
        typesBox.setSelectedItem(type);
    }

    @Override
    public void setTypes(String[] types) {
        // Flag shared with FormDialog; when set, only the first item is added
        int r = FormDialog.initGuard;
        // Clearing first keeps repeated calls from piling up entries; the first addItem into the
        // emptied box also becomes the selected item.
        typesBox.removeAllItems();
        String[] typeArray = types;
        int length = typeArray.length;
        for (int i = 0; i < length; i++) {
            String type = typeArray[i];
            typesBox.addItem(type);
            if (r != 0) break;
        }
    }

    @Override
    public String getValue() {
        return valueField.getText();
    }

    @Override
    public void setValue(String value) {
        valueField.setText(value);
    }

    @Override
    public boolean getRequired() {
        return requiredBox.isSelected();
    }

    @Override
    public void setRequired(boolean required) {
        requiredBox.setSelected(required);
    }

    @Override
    public void showBadNameError() {
        MessageDialog.showError(dialog, resources.getString(strings[19]), resources.getString(strings[18]));
    }

    @Override
    public void showNameExistsError(String name) {
        MessageDialog.showError(dialog, resources.getString(strings[3]), resources.getString(strings[2], name));
    }

    @Override
    public void showUnsupportedTypeError(String type) {
        MessageDialog.showError(dialog, resources.getString(strings[5]), resources.getString(strings[4], type));
    }

    private void init() {
        // The content pane is installed before setupStrokes because the key bindings are
        // registered on that pane; DO_NOTHING_ON_CLOSE plus the listener below makes the close box
        // take the same path as Cancel instead of disposing the dialog directly.
        dialog.setContentPane(createContentPane());
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                ElementDialog.this.windowClosing();
            }
        });
        // Modality must be set before the first setVisible so that show blocks.
        dialog.setModal(true);
        dialog.setSize(ElementDialog.SIZE);
        // A null parent centers the dialog on the screen.
        dialog.setLocationRelativeTo(null);
        setupStrokes();
        // Texts are set last so that makeSameWidth measures buttons that already have their final
        // labels.
        initComponentsI18n();
    }

    private JComponent createContentPane() {
        // Three stacked regions of the BorderLayout: the header, the data grid and the button bar,
        // placed with constraint keys strings[17], strings[15] and strings[16].
        JPanel pane = new JPanel(new BorderLayout(0, 0));
        pane.add(createDescriptionPanel(), strings[17]);
        pane.add(createDataPanel(), strings[15]);
        pane.add(createButtonBar(), strings[16]);
        return pane;
    }

    private JPanel createDescriptionPanel() {
        // Left-aligned header with 12-pixel gaps on a white background, separated from the grid by
        // an etched border.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(panelDescriptionLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createDataPanel() {
        // The grid takes labels and fields in pairs; the constraints passed with each add decide
        // the wrapping and the column span.
        JPanel panel = new JPanel(new MigLayout(strings[9], strings[8], strings[11]));
        panel.add(nameLabel);
        panel.add(nameField, strings[10]);
        panel.add(typesLabel);
        panel.add(typesBox, strings[12]);
        panel.add(valueLabel);
        panel.add(valueField, strings[10]);
        panel.add(requiredBox, strings[7]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    /**
     * Closing the window is treated exactly like pressing Cancel, so the listener stays in control
     * of hiding.
     */
    private void windowClosing() {
        cancelButtonActionPerformed();
    }

    private JPanel createButtonBar() {
        // The Submit button takes constraint strings[29]; the Cancel button is added with no
        // constraint.
        JPanel buttonPane = new JPanel(new MigLayout(strings[9], strings[30], ""));
        submitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                submitButtonActionPerformed();
            }
        });
        buttonPane.add(submitButton, strings[29]);
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                cancelButtonActionPerformed();
            }
        });
        buttonPane.add(cancelButton);
        buttonPane.setBorder(UITools.createRecommendedBorder());
        return buttonPane;
    }

    private void submitButtonActionPerformed() {
        // The dialog never hides itself on submit; the listener either calls hide or reports an
        // error and leaves the dialog open.
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    private void setupStrokes() {
        // Binds Enter and Escape on the content pane under the action names strings[14] and
        // strings[13], passing each button's action.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[14], submitButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[13], cancelButton.getAction());
    }

    private void initComponentsI18n() {
        // Every label, the checkbox and both buttons take their text and mnemonics from the
        // bundle.
        panelDescriptionLabel.setText(resources.getString(strings[21]));
        nameLabel.setText(resources.getString(strings[27]));
        typesLabel.setText(resources.getString(strings[25]));
        valueLabel.setText(resources.getString(strings[26]));
        requiredBox.setText(resources.getString(strings[22]));
        submitButton.setText(resources.getString(strings[28]));
        submitButton.setMnemonic(resources.getChar(strings[23]));
        cancelButton.setText(resources.getString(strings[24]));
        cancelButton.setMnemonic(resources.getChar(strings[20]));
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    /**
     * Each char is XORed with one of five keys chosen by its index mod 5; index 7, for example,
     * uses key 123. The result is interned, so equal results share one String instance.
     */
    private static String unscramble(char[] encoded) {
        char[] decoded = new char[encoded.length];
        int length = decoded.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 85;
                    break;
                }
                case 1: {
                    key = 98;
                    break;
                }
                case 2: {
                    key = 123;
                    break;
                }
                case 3: {
                    key = 74;
                    break;
                }
                default: {
                    key = 122;
                    break;
                }
            }
            decoded[i] = (char) (encoded[i] ^ key);
        }
        return new String(decoded).intern();
    }

    /**
     * Inputs of any length other than one are passed through unchanged; a single-character input
     * is first XORed with 122, and unscramble then applies 85 to that char.
     */
    private static char[] toScrambledChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 122;
        }
        return chars;
    }

    // Resource keys and layout constraints, decoded when the class loads
    private static final String[] strings = {
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars(""))
    };

}
