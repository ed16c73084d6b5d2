/*
 * Swing panel implementing VirtualFilesView: a single-selection table over VirtualFileTableModel
 * above a bar of up, down, add, edit and delete buttons. Reordering is handled inside the panel by
 * moving the row in the model and selecting it again. Add, edit and delete only forward the event,
 * with the selected descriptor, to the listener, which then calls back into the view methods. A
 * selection listener keeps the button states in step with the selected row, and the listener's
 * onInit runs once the panel is fully built.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.ConfirmationDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class VirtualFilesPanel extends JPanel implements VirtualFilesView {

	private final Listener listener;

	private final Resources resources;

	private final VirtualFileTableModel model;
	private final JTable table;
	private final JButton upButton;
	private final JButton downButton;
	private final JButton addButton;
	private final JButton editButton;
	private final JButton deleteButton;

	/**
	 * The listener is required and fixed for the panel's life. All components are created before
	 * init because init wires and labels them.
	 */
	public VirtualFilesPanel(Listener listener) {
		Assert.notNull(listener);
		this.listener = listener;
		resources = new Resources(strings[18]);
		model = new VirtualFileTableModel();
		table = new JTable(model);
		upButton = new JButton();
		downButton = new JButton();
		addButton = new JButton();
		editButton = new JButton();
		deleteButton = new JButton();
		init();
	}

	public int moveFileUp(int index) {
		return model.moveUp(index);
	}

	public int moveFileDown(int index) {
		return model.moveDown(index);
	}

	/**
	 * Selecting an index fires the table's selection listener, so rowSelected updates the buttons
	 * as a side effect.
	 */
	public void selectFile(int index) {
		table.getSelectionModel().setSelectionInterval(index, index);
	}

	public void addFile(VirtualFileDescriptor file) {
		model.add(file);
	}

	public void replaceFile(VirtualFileDescriptor file, int index) {
		model.set(file, index);
	}

	/**
	 * The model's full data-changed event clears the table selection. This disables edit, delete
	 * and both move buttons until a row is chosen again.
	 */
	public void deleteFile(int index) {
		model.remove(index);
	}

	/**
	 * Returns -1 when no row is selected. Single-selection mode makes this the only selected row.
	 */
	public int getSelectedIndex() {
		return table.getSelectedRow();
	}

	/**
	 * Asks a yes/no question whose message includes the file's path. Any CancellationException
	 * from the dialog passes on to the caller.
	 */
	public void confirmDeletion(VirtualFileDescriptor file) throws CancellationException {
		ConfirmationDialog.confirmYesNoQuestion(this,
						resources.getString(strings[17]),
						resources.getString(strings[16], file.getPath()));
	}

	public VirtualFileDescriptor[] getFiles() {
		return model.get();
	}

	public void setFiles(VirtualFileDescriptor[] files) {
		model.set(files);
	}

	/**
	 * Order matters here: the components must exist and carry their text before onInit, since the
	 * listener may fill the table or select rows there.
	 */
	private void init() {
		setLayout(new BorderLayout(0, 0));
		add(createDataPanel(), strings[0]);
		add(createButtonBar(), strings[1]);
		initI18n();
		listener.onInit(this);
	}

	private JComponent createDataPanel() {
		JPanel panel = new JPanel(new BorderLayout(0, 0));
		initTable();
		panel.add(new JScrollPane(table), strings[0]);
		panel.setBorder(UITools.createRecommendedBorder());
		return panel;
	}

	/**
	 * Column 2 holds the permissions string, and its minimum and preferred width of 15 pixels make
	 * it start narrow. Header reordering is off, so view column positions match the model's.
	 */
	private void initTable() {
		table.setIntercellSpacing(new Dimension(0, 0));
		table.getTableHeader().setReorderingAllowed(false);
		table.getColumnModel().getColumn(2).setMinWidth(15);
		table.getColumnModel().getColumn(2).setPreferredWidth(15);
		// Single selection makes getSelectedRow name the one row that edit, delete and the move
		// buttons act on.
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent event) {
				rowSelected();
			}

		});
	}

	/**
	 * Example with 5 rows: selection 0 enables down, edit and delete but not up. Selection 4
	 * disables down. A selection of -1, as after any model change, disables all four. Add is never
	 * touched here.
	 */
	private void rowSelected() {
		int selection = getSelectedIndex();
		boolean enabled = selection != -1;
		upButton.setEnabled(enabled && selection > 0);
		downButton.setEnabled(enabled && selection < table.getRowCount() - 1);
		editButton.setEnabled(enabled);
		deleteButton.setEnabled(enabled);
	}

	/**
	 * Up, down, edit and delete start disabled because no row is selected yet, while add stays
	 * enabled.
	 */
	private JPanel createButtonBar() {
		JPanel panel = new JPanel(new MigLayout(strings[13], strings[15], ""));
		upButton.setEnabled(false);
		upButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				upButtonActionPerformed();
			}

		});
		panel.add(upButton, strings[12]);
		downButton.setEnabled(false);
		downButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				downButtonActionPerformed();
			}

		});
		panel.add(downButton);
		addButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				addButtonActionPerformed();
			}

		});
		panel.add(addButton, strings[14]);
		editButton.setEnabled(false);
		editButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				editButtonActionPerformed();
			}

		});
		panel.add(editButton);
		deleteButton.setEnabled(false);
		deleteButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				deleteButtonActionPerformed();
			}

		});
		panel.add(deleteButton);
		panel.setBorder(UITools.createButtonsBorder());
		return panel;
	}

	/**
	 * The model's data-changed event clears the table selection. The moved row must therefore be
	 * selected again at its returned index, which keeps the buttons enabled and lets the user
	 * repeat the move.
	 */
	private void upButtonActionPerformed() {
		selectFile(moveFileUp(getSelectedIndex()));
	}

	private void downButtonActionPerformed() {
		selectFile(moveFileDown(getSelectedIndex()));
	}

	private void addButtonActionPerformed() {
		listener.onAddFile(this);
	}

	private void editButtonActionPerformed() {
		// Reached only while a row is selected, because the button is disabled otherwise. With an
		// index of -1, model.get would throw.
		listener.onEditFile(this, model.get(getSelectedIndex()));
	}

	private void deleteButtonActionPerformed() {
		listener.onDeleteFile(this, model.get(getSelectedIndex()));
	}

	/**
	 * Each button's label and mnemonic come from the resources. Widths are made equal within the
	 * up/down pair and within the add/edit/delete group.
	 */
	private void initI18n() {
		upButton.setText(resources.getString(strings[6]));
		upButton.setMnemonic(resources.getChar(strings[8]));
		downButton.setText(resources.getString(strings[7]));
		downButton.setMnemonic(resources.getChar(strings[3]));
		UITools.makeSameWidth(upButton, downButton);
		addButton.setText(resources.getString(strings[10]));
		addButton.setMnemonic(resources.getChar(strings[4]));
		editButton.setText(resources.getString(strings[9]));
		editButton.setMnemonic(resources.getChar(strings[11]));
		deleteButton.setText(resources.getString(strings[5]));
		deleteButton.setMnemonic(resources.getChar(strings[2]));
		UITools.makeSameWidth(addButton, editButton, deleteButton);
	}

	private static final String[] strings = {
	unscramble(scramble("")),
	unscramble(scramble("")),
	unscramble(scramble("")),
	unscramble(scramble("")),
	unscramble(scramble("")),
	unscramble(scramble("")),
	unscramble(scramble("")),
	unscramble(scramble("")),
	unscramble(scramble("")),
	unscramble(scramble("")),
	unscramble(scramble("")),
	unscramble(scramble("")),
	unscramble(scramble("")),
	unscramble(scramble("")),
	unscramble(scramble("")),
	unscramble(scramble("")),
	unscramble(scramble("")),
	unscramble(scramble("")),
	unscramble(scramble("")) };

	// First step of decoding the string constants above.
	private static char[] scramble(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x39;
		}
		return chars;
	}

	// XORs each character with a repeating five-value key.
	private static String unscramble(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= ((i % 5) == 0) ? 24 : ((i % 5) == 1) ? 13 : ((i % 5) == 2) ? 121
							: ((i % 5) == 3) ? 21 : 57;
		}
		return new String(chars).intern();
	}

}
