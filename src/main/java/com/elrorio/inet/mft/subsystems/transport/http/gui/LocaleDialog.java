/*
 * A modal Swing dialog for choosing one locale from a combo box. show stores the listener and
 * makes the dialog visible; for a modal dialog that call blocks until the dialog is hidden. The
 * submit button goes to listener.onSubmit, and the cancel button and the window's close button go
 * to onCancel. The dialog never closes itself: the listener is expected to call hide. Texts,
 * mnemonics and layout constraints come from labelKeys through Resources.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.inet.mft.management.client.gui.LocaleListCellRenderer;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class LocaleDialog implements LocaleView {

    /**
     * Fixed dialog size in pixels, applied in init.
     */
    private static final Dimension SIZE = new Dimension(300, 200);

    /**
     * labelKeys is static, so it is initialised before this instance field even though it is
     * declared at the end of the class.
     */
    private final Resources resources = new Resources(labelKeys[6]);
    private final JDialog dialog = new JDialog();
    private JLabel panelDescriptionLabel = new JLabel();
    private JLabel localesLabel = new JLabel();
    private JComboBox localesBox = new JComboBox();
    private JButton submitButton = new JButton();
    private JButton cancelButton = new JButton();

    private Listener listener;

    public LocaleDialog() {
        init();
    }

    public void show(Listener listener) {
        // The listener must be set before the dialog becomes visible, because the button handlers
        // call it.
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void hide() {
        // Disposing the window ends the modal wait inside show.
        dialog.dispose();
    }

    public Locale getLocale() {
        // Returns null when the box has no selected item.
        return (Locale) localesBox.getSelectedItem();
    }

    public void setLocale(Locale locale) {
        localesBox.setSelectedItem(locale);
    }

    /**
     * Replaces all items in the combo box.
     */
    public void setLocales(Locale[] locales) {
        int i = HttpConfigurationPanel.counter;
        localesBox.removeAllItems();
        for (Locale locale : locales) {
            localesBox.addItem(locale);
            if (i != 0) {
                break;
            }
        }
    }

    private void init() {
        dialog.setContentPane(createContentPane());
        // Together with the window listener below, this routes the close button through the cancel
        // path instead of closing the dialog directly.
        dialog.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                LocaleDialog.this.windowClosing();
            }
        });
        dialog.setModal(true);
        dialog.setSize(SIZE);
        // A null reference component centres the dialog on the screen.
        dialog.setLocationRelativeTo(null);

        setupStrokes();
        initComponentsI18n();
    }

    private JComponent createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        // The three panels take their BorderLayout positions from constraint strings held in
        // labelKeys.
        contentPane.add(createDescriptionPanel(), labelKeys[10]);
        contentPane.add(createDataPanel(), labelKeys[9]);
        contentPane.add(createButtonBar(), labelKeys[11]);
        return contentPane;
    }

    private JPanel createDescriptionPanel() {
        JPanel descriptionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        descriptionPanel.setBackground(Color.WHITE);
        descriptionPanel.add(panelDescriptionLabel);
        descriptionPanel.setBorder(new ButtomEtchedBorder());
        return descriptionPanel;
    }

    private JPanel createDataPanel() {
        JPanel dataPanel = new JPanel(new MigLayout(labelKeys[1], labelKeys[5], labelKeys[3]));
        dataPanel.add(localesLabel);
        // Renders Locale items in the box with LocaleListCellRenderer.
        localesBox.setRenderer(new LocaleListCellRenderer());
        dataPanel.add(localesBox, labelKeys[4]);
        dataPanel.setBorder(UITools.createDataBorder());
        return dataPanel;
    }

    private void windowClosing() {
        cancelButtonActionPerformed();
    }

    private JPanel createButtonBar() {
        // The layout and column constraints come from labelKeys; the row constraint is passed as
        // an empty string.
        JPanel buttonBar = new JPanel(new MigLayout(labelKeys[1], labelKeys[0], ""));
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                submitButtonActionPerformed();
            }
        });
        buttonBar.add(submitButton, labelKeys[2]);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                cancelButtonActionPerformed();
            }
        });
        buttonBar.add(cancelButton);
        buttonBar.setBorder(UITools.createRecommendedBorder());
        return buttonBar;
    }

    private void submitButtonActionPerformed() {
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    private void setupStrokes() {
        // Binds Enter and Escape on the content pane through UITools.setupStroke, using action
        // names from labelKeys and the buttons' current Action objects.
        UITools.setupStroke((JComponent) (JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, labelKeys[8], submitButton.getAction());
        UITools.setupStroke((JComponent) (JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, labelKeys[7], cancelButton.getAction());
    }

    private void initComponentsI18n() {
        dialog.setTitle(resources.getString(labelKeys[14]));
        panelDescriptionLabel.setText(resources.getString(labelKeys[17]));
        localesLabel.setText(resources.getString(labelKeys[15]));

        submitButton.setText(resources.getString(labelKeys[16]));
        // The mnemonic character is read from resources, like the button text above it.
        submitButton.setMnemonic(resources.getChar(labelKeys[13]));

        cancelButton.setText(resources.getString(labelKeys[18]));
        cancelButton.setMnemonic(resources.getChar(labelKeys[12]));

        // Gives both buttons the same width.
        UITools.makeSameWidth(submitButton, cancelButton);
    }


    /**
     * Holds the resource and layout keys indexed throughout this class, built once at class load.
     */
    private static final String[] labelKeys = {unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")),

            unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")),

            unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")),

            unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")),

            unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked(""))

    };

    private static char[] toCharArrayMasked(String value) {
        char[] valueAsCharArray = value.toCharArray();
        if (valueAsCharArray.length == 1) {
            valueAsCharArray[0] ^= 8;
        }
        return valueAsCharArray;
    }

    /**
     * XORs each character with a key that cycles every five positions and interns the result.
     */
    private static String unmaskToString(char[] maskedValue) {
        for (int index = 0, length = maskedValue.length; index < length; index++) {
            maskedValue[index] ^= (index % 5) == 0 ? 64 : (index % 5) == 1 ? 125 : (index % 5) == 2 ? 122 : (index % 5) == 3 ? 64 : 8;
        }
        return new String(maskedValue).intern();
    }
}
