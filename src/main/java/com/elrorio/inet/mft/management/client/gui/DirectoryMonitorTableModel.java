/*
 * Table model over an ordered, mutable list of directory monitors, with one row per monitor and
 * nine columns. Every change fires a full data-changed event, so an attached table redraws
 * completely. Column titles and the quota text are resolved as string resources through the event
 * context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class DirectoryMonitorTableModel extends AbstractTableModel implements RowList
{
	private static final String quotaFormat;
	private static final String[] columnKeys;
	/**
	 * Divisor that turns quota byte counts into whole megabytes.
	 */
	private static final long bytesPerMegabyte = 1024 * 1024;
	private final EventContext context;
	private final List monitors;

	/**
	 * The given array's elements are added to the model's own list, so replacing array slots later
	 * does not change the rows.
	 */
	public DirectoryMonitorTableModel(EventContext context, DirectoryMonitor[] monitors)
	{
		Assert.notNull(context);
		this.context = context;
		this.monitors = new ArrayList();
		setMonitors(monitors);
	}

	public DirectoryMonitor[] getMonitors()
	{
		return (DirectoryMonitor[]) monitors.toArray(
		    new DirectoryMonitor[monitors.size()]);
	}

	public void setMonitors(DirectoryMonitor[] monitors)
	{
		this.monitors.clear();
		this.monitors.addAll(Arrays.asList(monitors));
		fireTableDataChanged();
	}

	public DirectoryMonitor getMonitor(int row)
	{
		return (DirectoryMonitor) monitors.get(row);
	}

	public void addMonitor(DirectoryMonitor monitor)
	{
		Assert.notNull(monitor);
		monitors.add(monitor);
		fireTableDataChanged();
	}

	public void setMonitor(int row, DirectoryMonitor monitor)
	{
		Assert.notNull(monitor);
		monitors.set(row, monitor);
		fireTableDataChanged();
	}

	public void removeMonitor(int row)
	{
		monitors.remove(row);
		fireTableDataChanged();
	}

	public boolean containsMonitor(DirectoryMonitor monitor)
	{
		return monitors.contains(monitor);
	}

	/**
	 * Moves the row one place up and returns its new index so the caller can keep it selected; row
	 * 0 is returned unchanged. For example, row 3 is removed and reinserted at 2, and 2 is
	 * returned.
	 */
	public int moveUp(int row)
	{
		if (row > 0)
		{
			int newRow = row - 1;
			monitors.add(newRow, monitors.remove(row));
			fireTableDataChanged();
			return newRow;
		}
		return row;
	}

	public int moveDown(int row)
	{
		// The last row, size minus 1, stays where it is. On an empty list the bound is -1, so the
		// row is returned unchanged.
		if (row < getRowCount() - 1)
		{
			int newRow = row + 1;
			monitors.add(newRow, monitors.remove(row));
			fireTableDataChanged();
			return newRow;
		}
		return row;
	}

	public int getColumnCount()
	{
		return columnKeys.length;
	}

	public int getRowCount()
	{
		return monitors.size();
	}

	public Object getValueAt(int row, int column)
	{
		DirectoryMonitor monitor = getMonitor(row);
		switch (column)
		{
			case 0 :
				return monitor.getName();
			case 1 :
				return monitor.getPathname();
			case 2 :
				// Shows the timeout in whole seconds by integer division; for example, 2500 ms
				// shows as 2.
				return new Long(monitor.getTimeout() / 1000L);
			case 3 :
				return formatQuota(monitor);
			case 4 :
				return monitor.getOwner();
			case 5 :
				return monitor.getMonitorAdding();
			case 6 :
				return monitor.getMonitorChanging();
			case 7 :
				return monitor.getMonitorDeleting();
			case 8 :
				return monitor.getMonitorRecursively();
			// Any column outside 0 to 8 throws.
			default :
				throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public String getColumnName(int column)
	{
		return new StringResource(context, columnKeys[column]).toString();
	}

	/**
	 * A monitor without a quota gives null, which leaves the cell empty. Otherwise both current
	 * and maximum values are truncated to megabytes; for example, 5,242,880 of 10,485,760 bytes
	 * shows as 5 and 10.
	 */
	private Object formatQuota(DirectoryMonitor monitor)
	{
		DirectoryQuota quota = monitor.getQuota();
		if (quota == null) return null;
		Long current = new Long(quota.getCurrentValue() / bytesPerMegabyte);
		Long max = new Long(quota.getValue() / bytesPerMegabyte);
		StringResource stringResource = new StringResource(context, quotaFormat,
		    new Object[]{current, max});
		return stringResource.toString();
	}

    private static String decodeString(char[] crypted) {
        for (int i = 0, $length = crypted.length; i < $length; i++) {
            crypted[i] ^= (i % 5 == 0 ? 'B' : i % 5 == 1 ? '8' : i % 5 == 2 ? '-' : i % 5 == 3 ? 'L' : '\u0014');
        }
        return new String(crypted).intern();
    }
    
    private static char[] decodeChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u0014';
        }
        return chars;
    }
    static {
		quotaFormat = decodeString(decodeChars(""));
		
		// Nine keys, in the same order as the column cases in getValueAt; getColumnName resolves
		// them on each call.
		columnKeys = new String[]{
	    decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
	    decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
	    decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), };
	}
}
