/*
 * A modal Swing dialog that shows a list of Form objects in a two-column table and lets the user
 * reorder, add, edit, delete and submit them. The rows live in a FormsTableModel. Up and down
 * moves are handled here by calling the model and reselecting the moved row. Add, edit, delete,
 * submit and cancel are passed to the Listener given to show, which is expected to call back into
 * add, replace, delete, confirmDeletion or hide. The constructor creates every component before
 * init wires layout, listeners, keystrokes and texts, and closing the window frame takes the same
 * path as Cancel.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.util.CancellationException;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.ConfirmationDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class FormsDialog implements FormsView {

    /**
     * Fixed size applied in init; the dialog is never packed, so this alone sets its dimensions.
     */
    private static final Dimension SIZE = new Dimension(500, 600);

    private final Resources resources;

    private final JDialog dialog;

    private final JLabel panelDescriptionLabel;

    private final FormsTableModel tableModel;
    private final JTable table;

    private final JButton upButton;
    private final JButton downButton;
    private final JButton addButton;
    private final JButton editButton;
    private final JButton deleteButton;
    private final JButton submitButton;
    private final JButton cancelButton;

    /**
     * Set only by show and null before that; every button handler that forwards to it dereferences
     * it without a check.
     */
    private Listener listener;

    public FormsDialog() {
        super();

        // All final fields are assigned before init runs, because init and the panel builders it
        // calls read every one of them.
        resources = new Resources(dialogStrings[0]);
        dialog = new JDialog();
        panelDescriptionLabel = new JLabel();
        tableModel = new FormsTableModel();
        table = new JTable(tableModel);
        upButton = new JButton();
        downButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        deleteButton = new JButton();
        submitButton = new JButton();
        cancelButton = new JButton();

        init();
    }

    /**
     * The listener is stored before setVisible because the dialog is modal: setVisible blocks
     * until hide disposes the dialog, and every button callback in that time uses this listener.
     */
    public void show(Listener listener) {
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Disposing the modal dialog releases its window and lets the blocking setVisible call in show
     * return.
     */
    public void hide() {
        dialog.dispose();
    }

    /**
     * Returns the row index the form ends on, which stays the same when the row is already first.
     */
    public int moveUp(int index) {
        return tableModel.moveUp(index);
    }

    public int moveDown(int index) {
        return tableModel.moveDown(index);
    }

    /**
     * With single selection, this selects exactly one row and fires the selection listener, so
     * rowSelected re-evaluates which buttons are enabled.
     */
    public void select(int index) {
        table.getSelectionModel().setSelectionInterval(index, index);
    }

    public void add(Form form) {
        tableModel.add(form);
    }

    /**
     * Precondition: a row must be selected, because the form is written at the table's current
     * selected row rather than at an index passed in.
     */
    public void replace(Form form) {
        tableModel.set(form, table.getSelectedRow());
    }

    public void delete(int index) {
        tableModel.remove(index);
    }

    /**
     * A normal return means the user agreed. The CancellationException this method declares can
     * only come from the ConfirmationDialog call, and the caller uses it to stop the deletion.
     */
    public void confirmDeletion(Form form) throws CancellationException {
        ConfirmationDialog.confirmYesNoQuestion(dialog, resources.getString(dialogStrings[9]),
                resources.getString(dialogStrings[10], form.getName()));
    }

    /**
     * Returns a new array in the current table order, so later moves in the table do not reorder
     * an array already handed out.
     */
    public Form[] getForms() {
        return tableModel.get();
    }

    public void setForms(Form[] forms) {
        tableModel.set(forms);
    }

    /**
     * The content pane is built first because setupStrokes casts getContentPane to a JComponent.
     * DO_NOTHING_ON_CLOSE keeps the window open on close, so the listener's cancel handler decides
     * whether to hide it.
     */
    private void init() {
        dialog.setContentPane(createContentPane());
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                FormsDialog.this.windowClosing();
            }
        });
        dialog.setModal(true);
        dialog.setSize(SIZE);
        // Passing null centers the dialog on the screen.
        dialog.setLocationRelativeTo(null);

        // Texts and mnemonics are set last, after the buttons exist and are laid out, so the width
        // equalising in initComponentsI18n measures the final labels.
        setupStrokes();
        initComponentsI18n();
    }

    private JComponent createContentPane() {
        JPanel contentPanel = new JPanel(new BorderLayout(0, 0));
        // The three regions are placed with layout constraint strings taken from dialogStrings;
        // the same table supplies the constraints in createDataPanel.
        contentPanel.add(createDescriptionPanel(), dialogStrings[8]);
        contentPanel.add(createDataPanel(), dialogStrings[4]);
        contentPanel.add(createButtonBar(), dialogStrings[3]);

        return contentPanel;
    }

    private JPanel createDescriptionPanel() {
        // Left-aligned flow with 12 pixel gaps, on a white background with an etched border below
        // the label.
        JPanel descriptionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        descriptionPanel.setBackground(Color.WHITE);
        descriptionPanel.add(panelDescriptionLabel);
        descriptionPanel.setBorder(new ButtomEtchedBorder());

        return descriptionPanel;
    }

    private JComponent createDataPanel() {
        JPanel dataPanel = new JPanel(new BorderLayout(0, 12));
        // The table's columns are configured here, before it is wrapped in the scroll pane.
        // getColumn(1) relies on the model reporting two columns.
        initTable();

        dataPanel.add(new JScrollPane(table), dialogStrings[4]);
        dataPanel.add(createTableButtonBar(), dialogStrings[3]);
        dataPanel.setBorder(UITools.createDataBorder());

        return dataPanel;
    }

    /**
     * Closing from the window frame behaves exactly like pressing Cancel; the dialog stays up
     * until the listener calls hide.
     */
    private void windowClosing() {
        cancelButtonActionPerformed();
    }

    private JPanel createButtonBar() {
        JPanel buttonPanel = 
            new JPanel(new MigLayout(dialogStrings[5], dialogStrings[7], ""));

        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FormsDialog.this.submitButtonActionPerformed();
            }
        });
        buttonPanel.add(submitButton, dialogStrings[6]);

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FormsDialog.this.cancelButtonActionPerformed();
            }
        });
        buttonPanel.add(cancelButton);

        buttonPanel.setBorder(UITools.createRecommendedBorder());

        return buttonPanel;
    }

    /**
     * Validation and collecting the forms are left to the listener, which can read them through
     * getForms.
     */
    private void submitButtonActionPerformed() {
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    /**
     * Column 1 is kept narrow at 15 pixels. Single selection makes getSelectedRow the one row the
     * buttons act on. Every selection change runs rowSelected to refresh the button states.
     */
    private void initTable() {
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        table.getColumnModel().getColumn(1).setMinWidth(15);
        table.getColumnModel().getColumn(1).setPreferredWidth(15);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                rowSelected();
            }

        });
    }

    /**
     * For 3 rows with row 0 selected, Up is disabled and Down is enabled; with row 2 selected it
     * is the reverse. With no selection (-1), Up, Down, Edit and Delete are all disabled. Add is
     * never changed here.
     */
    private void rowSelected() {
        int selectedRow = table.getSelectedRow();
        int rowCount = table.getRowCount();

        upButton.setEnabled(selectedRow > 0);
        downButton.setEnabled(selectedRow > -1 && selectedRow < rowCount - 1);
        editButton.setEnabled(selectedRow > -1);
        deleteButton.setEnabled(selectedRow > -1);
    }

    private JPanel createTableButtonBar() {
        JPanel buttonPanel = 
            new JPanel(new MigLayout(dialogStrings[5], dialogStrings[7], ""));

        // Up, Down, Edit and Delete start disabled until a row is selected; Add is always enabled.
        upButton.setEnabled(false);
        upButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FormsDialog.this.upButtonActionPerformed();
            }
        });
        buttonPanel.add(upButton, dialogStrings[11]);

        downButton.setEnabled(false);
        downButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FormsDialog.this.downButtonActionPerformed();
            }
        });
        buttonPanel.add(downButton);

        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FormsDialog.this.addButtonActionPerformed();
            }
        });
        buttonPanel.add(addButton, dialogStrings[12]);

        editButton.setEnabled(false);
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FormsDialog.this.editButtonActionPerformed();
            }
        });
        buttonPanel.add(editButton);

        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FormsDialog.this.deleteButtonActionPerformed();
            }
        });
        buttonPanel.add(deleteButton);

        return buttonPanel;
    }

    /**
     * Reselecting the index returned by the model keeps the moved form selected, so repeated
     * clicks keep moving the same form and the button states follow it.
     */
    private void upButtonActionPerformed() {
        select(moveUp(table.getSelectedRow()));
    }

    private void downButtonActionPerformed() {
        select(moveDown(table.getSelectedRow()));
    }

    private void addButtonActionPerformed() {
        listener.onAdd(this);
    }

    /**
     * The -1 guard skips the click when nothing is selected. The listener gets the form and its
     * row, and can later write the edited form back through replace.
     */
    private void editButtonActionPerformed() {
        int selectedRow = table.getSelectedRow();
        if (selectedRow > -1) {
            listener.onEdit(this, tableModel.get(selectedRow), selectedRow);
        }
    }

    /**
     * The listener decides whether to delete. It has confirmDeletion and delete(int) available,
     * and receives the row index to pass to delete.
     */
    private void deleteButtonActionPerformed() {
        int selectedRow = table.getSelectedRow();
        if (selectedRow > -1) {
            listener.onDelete(this, tableModel.get(selectedRow), selectedRow);
        }
    }

    /**
     * Runs after setContentPane, so the cast targets the JPanel built by createContentPane. It
     * binds one keystroke to the submit button's action and one to the cancel button's action.
     */
    private void setupStrokes() {
        UITools.setupStroke((JComponent) dialog.getContentPane(),
        10, dialogStrings[1], submitButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(),
        27, dialogStrings[2], cancelButton.getAction());
    }

    /**
     * Each button gets its text and mnemonic from the resource bundle. makeSameWidth runs after
     * the texts of each group are set, because the widths depend on the labels: up/down,
     * add/edit/delete and submit/cancel.
     */
    private void initComponentsI18n() {
        dialog.setTitle(resources.getString(dialogStrings[20]));

        panelDescriptionLabel.setText(resources.getString(dialogStrings[18]));

        upButton.setText(resources.getString(dialogStrings[14]));
        upButton.setMnemonic(resources.getChar(dialogStrings[27]));
        downButton.setText(resources.getString(dialogStrings[23]));
        downButton.setMnemonic(resources.getChar(dialogStrings[13]));
        UITools.makeSameWidth(upButton, downButton);
        addButton.setText(resources.getString(dialogStrings[28]));
        addButton.setMnemonic(resources.getChar(dialogStrings[15]));
        editButton.setText(resources.getString(dialogStrings[21]));
        editButton.setMnemonic(resources.getChar(dialogStrings[24]));
        deleteButton.setText(resources.getString(dialogStrings[25]));
        deleteButton.setMnemonic(resources.getChar(dialogStrings[22]));
        UITools.makeSameWidth(addButton, editButton, deleteButton);
        submitButton.setText(resources.getString(dialogStrings[17]));
        submitButton.setMnemonic(resources.getChar(dialogStrings[26]));
        cancelButton.setText(resources.getString(dialogStrings[19]));
        cancelButton.setMnemonic(resources.getChar(dialogStrings[16]));
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    /**
     * Copies the string into a new array. Only a one-character input has that character XORed with
     * a fixed constant; longer inputs pass through unchanged.
     */
    private static char[] toXorCharArray(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 15;
        return chars;
    }
    // Decodes a string constant in place with a repeating XOR key.
    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= componentsDecodeKeys[i % componentsDecodeKeys.length];
        }
        return new String(chars).intern();
    }
    /**
     * The key repeats through the modulo in decodeString, so character 5 uses key[0], character 6
     * uses key[1], and so on. It is declared before dialogStrings so that it is initialised before
     * the decoding in that array runs.
     */
    private static final char[] componentsDecodeKeys = new char[] {
        48, 59, 25, 3, 15
    };
    /**
     * Static lookup table for the resource bundle name, resource keys and layout constraints,
     * addressed by fixed indices throughout the class. It is built once at class initialisation,
     * before any constructor runs.
     */
    private static final String[] dialogStrings = {
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),
        decodeString(toXorCharArray("")),

    };
}
