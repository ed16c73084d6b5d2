/*
 * Backs a three-column Swing table with an ordered, mutable list of virtual file descriptors.
 * Column 0 shows the virtual path with a trailing separator, column 1 the local real path or
 * remote name, and column 2 the ten-character permissions string. Every mutating method ends with
 * fireTableDataChanged, so an attached JTable redraws all rows and drops its selection. Callers
 * such as the panel reselect afterwards.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.VirtualPathUtils;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public final class VirtualFileTableModel extends AbstractTableModel {

	/**
	 * Shared by every instance, because the format holds only constants and so one copy serves all
	 * rows.
	 */
	private static final AccessPermissionsFormat FORMAT = new AccessPermissionsFormat();

	private final Resources resources = new Resources(strings[2]);
	private final List<VirtualFileDescriptor> files = CollectionTools.newList();

	/**
	 * Returns a newly allocated array, so changing that array does not change the model's list.
	 */
	public VirtualFileDescriptor[] get() {
		return files.toArray(new VirtualFileDescriptor[files.size()]);
	}

	/**
	 * Replaces the whole contents rather than appending to them.
	 */
	public void set(VirtualFileDescriptor[] files) {
		this.files.clear();
		this.files.addAll(CollectionTools.list(files));
		fireTableDataChanged();
	}

	public VirtualFileDescriptor get(int row) {
		return files.get(row);
	}

	public void add(VirtualFileDescriptor file) {
		files.add(file);
		fireTableDataChanged();
	}

	public void set(VirtualFileDescriptor file, int row) {
		files.set(row, file);
		fireTableDataChanged();
	}

	public void remove(int row) {
		files.remove(row);
		fireTableDataChanged();
	}

	/**
	 * Moves a row by removing it and reinserting it one index earlier, then returns where it ended
	 * up. Row 3 goes to 2 and 2 is returned. Row 0, or a negative row, is returned unchanged and
	 * no event fires.
	 */
	public int moveUp(int row) {
		if (row > 0) {
			int dest = row - 1;
			files.add(dest, files.remove(row));
			fireTableDataChanged();
			return dest;
		} else {
			return row;
		}
	}

	/**
	 * Mirrors moveUp. With 5 rows, row 1 moves to 2 and 2 is returned. Row 4, the last, is
	 * returned as is with no event.
	 */
	public int moveDown(int row) {
		if (row < getRowCount() - 1) {
			int dest = row + 1;
			files.add(dest, files.remove(row));
			fireTableDataChanged();
			return dest;
		} else {
			return row;
		}
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public int getRowCount() {
		return files.size();
	}

	/**
	 * A column outside 0 to 2 throws IndexOutOfBoundsException, and a bad row throws from the list
	 * itself.
	 */
	@Override
	public Object getValueAt(int row, int col) {
		VirtualFileDescriptor file = files.get(row);
		switch (col) {
			case 0:
				return getPath(file);
			case 1:
				return getDetails(file);
			case 2:
				return FORMAT.format(file.getAccessPermissions());
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * The header text is looked up in the resources under a key that places the column index
	 * between two constant pieces.
	 */
	@Override
	public String getColumnName(int col) {
		return resources.getString(strings[1] + col + strings[0]);
	}

	/**
	 * Appends the separator only when it is missing, so a path that already ends with it is not
	 * doubled.
	 */
	private String getPath(VirtualFileDescriptor file) {
		String path = file.getPath();
		return path.endsWith(VirtualPathUtils.separator()) ? path : path + VirtualPathUtils.separator();
	}

	/**
	 * Local descriptors show their real path and remote ones their name. Any other subtype shows
	 * an empty cell.
	 */
	public String getDetails(VirtualFileDescriptor file) {
		if (file instanceof VirtualLocalFileDescriptor) {
			return ((VirtualLocalFileDescriptor) file).getRealPath();
		} else if (file instanceof VirtualRemoteFileDescriptor) {
			return ((VirtualRemoteFileDescriptor) file).getName();
		} else {
			return "";
		}
	}

	private static final String[] strings = {
	unscramble(scramble("")),
	unscramble(scramble("")),
	unscramble(scramble("")) };

	// First step of decoding the string constants above.
	private static char[] scramble(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x74;
		}
		return chars;
	}

	// XORs each character with a repeating five-value key.
	private static String unscramble(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= ((i % 5) == 0) ? 89 : ((i % 5) == 1) ? 97 : ((i % 5) == 2) ? 37
							: ((i % 5) == 3) ? 126 : 116;
		}
		return new String(chars).intern();
	}

}
