/*
 * Builds the modal Swing dialog that edits one upload form: its name, description, enabled flag,
 * batch or file mode, optional group and an ordered table of form elements. Callers fill the
 * fields through the setters, then call show, which blocks on the modal dialog until hide disposes
 * it. Every button, the Enter and Escape strokes and the window's close box only forward to the
 * FormView.Listener, which decides what to do and calls back into the setters, table methods and
 * error dialogs. All text, layout constraints and resource keys come from the static string table,
 * which is built by decoding entries at class load.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.util.CancellationException;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.ConfirmationDialog;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class FormDialog implements FormView {
    public static int initGuard;

    private static final Dimension SIZE = new Dimension(500, 600);

    private static final String[] strings = {
        decode(toDecodeChars("")), decode(toDecodeChars("")), decode(toDecodeChars("")), decode(toDecodeChars("")),
        decode(toDecodeChars("")), decode(toDecodeChars("")), decode(toDecodeChars("")), decode(toDecodeChars("")),
        decode(toDecodeChars("")), decode(toDecodeChars("")), decode(toDecodeChars("")), decode(toDecodeChars("")),
        decode(toDecodeChars("")), decode(toDecodeChars("")), decode(toDecodeChars("")), decode(toDecodeChars("")),
        decode(toDecodeChars("")), decode(toDecodeChars("")), decode(toDecodeChars("")), decode(toDecodeChars("")),
        decode(toDecodeChars("")), decode(toDecodeChars("")), decode(toDecodeChars("")), decode(toDecodeChars("")),
        decode(toDecodeChars("")), decode(toDecodeChars("")), decode(toDecodeChars("")), decode(toDecodeChars("")),
        decode(toDecodeChars("")), decode(toDecodeChars("")), decode(toDecodeChars("")), decode(toDecodeChars("")),
        decode(toDecodeChars("")), decode(toDecodeChars("")), decode(toDecodeChars("")), decode(toDecodeChars("")),
        decode(toDecodeChars("")), decode(toDecodeChars("")), decode(toDecodeChars("")), decode(toDecodeChars("")),
        decode(toDecodeChars("")), decode(toDecodeChars("")), decode(toDecodeChars("")), decode(toDecodeChars("")),
        decode(toDecodeChars("")), decode(toDecodeChars(""))
    };

    /**
     * Built from a table entry, so the string table must be fully initialised first; static fields
     * run before instance fields, so it always is.
     */
    private final Resources resources = new Resources(strings[38]);
    private final JDialog dialog = new JDialog();
    private final JLabel panelDescriptionLabel = new JLabel();
    private final JLabel nameLabel = new JLabel();
    private final JTextField nameField = new JTextField();
    private final JCheckBox enabledBox = new JCheckBox();
    private final JLabel descriptionLabel = new JLabel();
    private final JTextField descriptionField = new JTextField();
    private final JLabel promptLabel = new JLabel();
    private final JRadioButton batchButton = new JRadioButton();
    private final JRadioButton fileButton = new JRadioButton();
    private final JCheckBox groupCheckBox = new JCheckBox();
    private final JComboBox groupsBox = new JComboBox();
    private final ElementsTableModel tableModel = new ElementsTableModel();
    private final JTable table = new JTable(tableModel);
    private final JButton upButton = new JButton();
    private final JButton downButton = new JButton();
    private final JButton addButton = new JButton();
    private final JButton editButton = new JButton();
    private final JButton deleteButton = new JButton();
    private final JButton submitButton = new JButton();
    private final JButton cancelButton = new JButton();

    private FormView.Listener listener;

    public FormDialog() {
        init();
    }

    /**
     * The listener is stored before the dialog becomes visible because the dialog is modal:
     * setVisible does not return until hide disposes it, and every button handler needs the
     * listener meanwhile.
     */
    public void show(final FormView.Listener listener) {
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void hide() {
        dialog.dispose();
    }

    public void setNew(final boolean isNew) {
        dialog.setTitle(isNew ? resources.getString(strings[44]) : resources.getString(strings[45]));
    }

    public String getName() {
        return nameField.getText();
    }

    public void setName(final String name) {
        nameField.setText(name);
    }

    public void setNameEditable(final boolean editable) {
        nameField.setEditable(editable);
    }

    public boolean getEnabled() {
        return enabledBox.isSelected();
    }

    public void setEnabled(final boolean enabled) {
        enabledBox.setSelected(enabled);
    }

    public String getDescriptiron() {
        return descriptionField.getText();
    }

    public void setDescription(final String description) {
        descriptionField.setText(description);
    }

    public boolean getBatch() {
        return batchButton.isSelected();
    }

    public void setBatch(final boolean batch) {
        // The two radio buttons share a ButtonGroup, so both are set explicitly to keep exactly
        // one selected for either value.
        batchButton.setSelected(batch);
        fileButton.setSelected(!batch);
    }

    public String getGroup() {
        // Returns null whenever the group box is unticked, whatever the combo shows; when ticked
        // it reads the combo's current selection.
        return groupCheckBox.isSelected() ? groupsBox.getSelectedItem().toString() : null;
    }

    public void setGroup(final String group) {
        // Ticks the box only when a group is given and the combo has entries, so setGroups should
        // run first; ticking fires the item listener, which enables the combo.
        groupCheckBox.setSelected(group != null && groupsBox.getItemCount() > 0);

        if (group != null) {
            // On a non-editable JComboBox, an item that is not in the list leaves the current
            // selection unchanged.
            groupsBox.setSelectedItem(group);
        }
    }

    public void setGroups(final String[] groups) {
        // Replaces the whole list; with an empty array the combo stays empty and the group check
        // box is disabled, so the user cannot tick it.
        groupsBox.removeAllItems();

        for (String group : groups) {
            groupsBox.addItem(group);
        }

        if (groups.length > 0) {
            groupsBox.setSelectedIndex(0);
        }
        
        groupCheckBox.setEnabled(groups.length > 0);        
    }

    public void add(final FormElement element) {
        tableModel.add(element);
    }

    public void replace(final FormElement element) {
        // Writes into the row that is selected at call time, so the row chosen for editing must
        // still be selected when the listener calls this.
        tableModel.set(element, table.getSelectedRow());
    }

    public void delete(final int index) {
        tableModel.remove(index);
    }

    public FormElement[] getElements() {
        return tableModel.get();
    }

    public void setElements(final FormElement[] elements) {
        tableModel.set(elements);
    }

    public void confirmDeletion(final FormElement element) throws CancellationException {
        // The element's name is passed into the question text; CancellationException is declared
        // so a refusal reaches the caller as an exception rather than a return value.
        ConfirmationDialog.confirmYesNoQuestion(
            dialog,
            resources.getString(strings[29]),
            resources.getString(strings[30], element.getName())
        );
    }

    public void showBadNameError() {
        MessageDialog.showError(
            dialog,
            resources.getString(strings[32]),
            resources.getString(strings[31])
        );
    }

    public void showNameExistsError(final String name) {
        MessageDialog.showError(
            dialog,
            resources.getString(strings[33]),
            resources.getString(strings[34], name)
        );
    }

    private void init() {
        dialog.setContentPane(createContentPane());
        // Closing the window does nothing by itself; the listener below sends it down the cancel
        // path, so the FormView.Listener decides whether the dialog is disposed.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent event) {
                FormDialog.this.windowClosing();
            }
        });
        dialog.setModal(true);
        dialog.setSize(SIZE);
        // A null parent centres the 500 by 600 dialog on the screen.
        dialog.setLocationRelativeTo(null);

        // Runs after setContentPane because the key strokes are bound on the content pane, and
        // after the buttons exist, whose actions they reference.
        setupStrokes();
        initComponentsI18n();
    }

    private JComponent createContentPane() {
        // Stacks the white description strip, the data area and the submit/cancel bar, each placed
        // with a BorderLayout constraint from the string table.
        final JPanel panel = new JPanel(new BorderLayout(0, 0));

        panel.add(createDescriptionPanel(), strings[35]);
        panel.add(createDataPanel(), strings[22]);
        panel.add(createButtonBar(), strings[23]);

        return panel;
    }

    private JPanel createDescriptionPanel() {
        // Left-aligned flow with 12-pixel gaps around the single description label.
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));

        panel.setBackground(Color.WHITE);
        panel.add(panelDescriptionLabel);
        panel.setBorder(new ButtomEtchedBorder());

        return panel;
    }

    private JPanel createDataPanel() {
        final JPanel panel = new JPanel(new BorderLayout(0, 12));

        panel.add(createNorthPanel(), strings[35]);
        panel.add(createTablePanel(), strings[22]);
        panel.setBorder(UITools.createDataBorder());

        return panel;
    }

    private JPanel createNorthPanel() {
        final JPanel panel = new JPanel(new MigLayout(strings[25], strings[42], strings[41]));
        // Local group that makes the batch and file buttons mutually exclusive; batch is the
        // default choice until setBatch says otherwise.
        final ButtonGroup buttonGroup = new ButtonGroup();

        panel.add(nameLabel);
        panel.add(nameField, strings[40]);

        panel.add(descriptionLabel);
        panel.add(descriptionField, strings[40]);

        panel.add(promptLabel);
        buttonGroup.add(batchButton);
        buttonGroup.add(fileButton);
        batchButton.setSelected(true);
        
        panel.add(batchButton, strings[39]);
        panel.add(fileButton, strings[43]);

        // The combo follows the check box: ticking enables it, unticking disables it, and it
        // starts disabled to match the initially unticked box.
        groupCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent event) {
                groupBoxItemStateChanged(event.getStateChange() == ItemEvent.SELECTED);
            }
        });
        panel.add(groupCheckBox);

        groupsBox.setEditable(false);
        groupsBox.setEnabled(false);
        panel.add(groupsBox, strings[43]);
        panel.add(enabledBox, strings[43]);

        return panel;
    }

    private void groupBoxItemStateChanged(final boolean state) {
        groupsBox.setEnabled(state);
    }

    private JComponent createTablePanel() {
        final JPanel panel = new JPanel(new BorderLayout(0, 12));
        // Configures the table, including its selection listener, before the button bar below is
        // built; that bar starts with every selection-dependent button disabled.
        initTable();
        panel.add(new JScrollPane(table), strings[22]);
        panel.add(createTableButtonBar(), strings[23]);

        return panel;
    }

    private void windowClosing() {
        cancelButtonActionPerformed();
    }

    private JPanel createButtonBar() {
        final JPanel panel = new JPanel(new MigLayout(strings[25], strings[26], ""));

        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                submitButtonActionPerformed();
            }
        });
        panel.add(submitButton, strings[24]);

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                cancelButtonActionPerformed();
            }
        });
        panel.add(cancelButton);

        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    private void submitButtonActionPerformed() {
        // Submit does no validation here; the listener reads the fields and shows any name error
        // through the show methods.
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    private void initTable() {
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);

        // Fixes column index 3 to a narrow 15 pixels, which needs the table model to expose at
        // least four columns.
        table.getColumnModel().getColumn(3).setMinWidth(15);
        table.getColumnModel().getColumn(3).setPreferredWidth(15);

        // Single selection keeps getSelectedRow meaningful for the move, edit and delete actions.
        table.getSelectionModel().setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent event) {
                rowSelected();
            }
        });
    }

    /**
     * Recomputes the button states from the selected row; add is left alone and always stays
     * enabled.
     */
    private void rowSelected() {
        final int index = table.getSelectedRow();
        final int max = table.getRowCount();

        // Example with 3 rows: selecting row 2 enables up, edit and delete but not down, since 2 <
        // 3 - 1 is false; with no selection the index is -1 and all four are disabled.
        upButton.setEnabled(index > 0);
        downButton.setEnabled(index > -1 && index < max - 1);
        editButton.setEnabled(index > -1);
        deleteButton.setEnabled(index > -1);
    }

    private JPanel createTableButtonBar() {
        final JPanel panel = new JPanel(new MigLayout(strings[25], strings[26], ""));

        upButton.setEnabled(false);
        upButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                upButtonActionPerformed();
            }
        });
        panel.add(upButton, strings[37]);

        downButton.setEnabled(false);
        downButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                downButtonActionPerformed();
            }
        });
        panel.add(downButton);

        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                addButtonActionPerformed();
            }
        });
        panel.add(addButton, strings[36]);

        editButton.setEnabled(false);
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                editButtonActionPerformed();
            }
        });
        panel.add(editButton);

        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                deleteButtonActionPerformed();
            }
        });
        panel.add(deleteButton);

        return panel;
    }

    private void upButtonActionPerformed() {
        final int oldIndex = table.getSelectedRow();
        // The model returns the row's new position, and reselecting it keeps the moved element
        // highlighted; that selection change also runs rowSelected, so the buttons match the new
        // position.
        final int newIndex = tableModel.moveUp(oldIndex);

        table.getSelectionModel().setSelectionInterval(newIndex, newIndex);
    }

    private void downButtonActionPerformed() {
        final int oldIndex = table.getSelectedRow();
        final int newIndex = tableModel.moveDown(oldIndex);

        table.getSelectionModel().setSelectionInterval(newIndex, newIndex);
    }

    private void addButtonActionPerformed() {
        listener.onAdd(this);
    }

    private void editButtonActionPerformed() {
        final int index = table.getSelectedRow();

        // Guards against no selection, as the button can still be triggered programmatically after
        // selection is cleared.
        if (index > -1) {
            listener.onEdit(this, tableModel.get(index), index);
        }
    }

    private void deleteButtonActionPerformed() {
        final int index = table.getSelectedRow();

        if (index > -1) {
            listener.onDelete(this, tableModel.get(index), index);
        }
    }

    private void setupStrokes() {
        // Binds Enter and Escape on the whole content pane, under names from the string table, so
        // they submit or cancel wherever focus is inside the dialog.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[27], submitButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[28], cancelButton.getAction());
    }

    private void initComponentsI18n() {
        // Sets every visible text and mnemonic from the resource bundle, keyed by string-table
        // entries.
        panelDescriptionLabel.setText(resources.getString(strings[13]));

        nameLabel.setText(resources.getString(strings[5]));
        enabledBox.setText(resources.getString(strings[8]));
        
        descriptionLabel.setText(resources.getString(strings[11]));

        promptLabel.setText(resources.getString(strings[10]));
        batchButton.setText(resources.getString(strings[21]));
        fileButton.setText(resources.getString(strings[7]));
        groupCheckBox.setText(resources.getString(strings[14]));

        upButton.setText(resources.getString(strings[20]));
        upButton.setMnemonic(resources.getChar(strings[19]));

        downButton.setText(resources.getString(strings[12]));
        downButton.setMnemonic(resources.getChar(strings[2]));
        // Widths are equalised only after the texts are set, since button widths depend on their
        // labels.
        UITools.makeSameWidth(upButton, downButton);

        addButton.setText(resources.getString(strings[15]));
        addButton.setMnemonic(resources.getChar(strings[9]));
        
        editButton.setText(resources.getString(strings[1]));
        editButton.setMnemonic(resources.getChar(strings[18]));
        
        deleteButton.setText(resources.getString(strings[16]));
        deleteButton.setMnemonic(resources.getChar(strings[17]));
        // Add, edit and delete are sized as one group, separately from the up/down pair and the
        // submit/cancel pair.
        UITools.makeSameWidth(addButton, editButton, deleteButton);

        submitButton.setText(resources.getString(strings[6]));
        submitButton.setMnemonic(resources.getChar(strings[4]));
        
        cancelButton.setText(resources.getString(strings[0]));
        cancelButton.setMnemonic(resources.getChar(strings[3]));
        
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    // Decodes the entries of the encoded string table.
    private static char[] toDecodeChars(String s) {
        // Works on a fresh array from toCharArray, so the argument string is untouched; only a
        // one-character input gets its single char XORed with 0x72 before decode applies its own
        // key.
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x72;
        return chars;
    }

    /**
     * XORs each character in place with one of five key characters chosen by its index modulo 5;
     * for example index 7 gives 7 % 5 = 2 and so uses the third key, 70.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        // The self-assignment leaves length unchanged, so this is a plain loop over every index
        // below the array length.
        for (int i = 0; (length = length) > i; i++) {
            char c = chars[i];
            int j = i % 5;
            char key;
            switch (j) {
                case 0: key = 79; break;
                case 1: key = 101; break;
                case 2: key = 70; break;
                case 3: key = 105; break;
                default: key = 114; break;
            }
            chars[i] = (char)(c ^ key);
        }
        // Interning returns the canonical shared String, so equal decoded entries are one
        // instance.
        return new String(chars).intern();
    }

}
