/*
 * Read-only Swing table model listing network interfaces one per row, with three columns: name,
 * display name, and all of the interface's addresses in one cell. The list is fetched once from
 * NetworkInfoProvider in the constructor and never reassigned afterwards, so the table does not
 * track later changes. Column headers are looked up through StringResource each time Swing asks
 * for them.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.net.NetworkInterfaceInfo;

import javax.swing.table.AbstractTableModel;

public class NetworkInterfaceTableModel
extends AbstractTableModel {
    /**
     * Header keys decoded once at class load; the array's length fixes the column count at three.
     */
    private static final String[] columnKeys = new String[]{NetworkInterfaceTableModel.decodeString(NetworkInterfaceTableModel.toXorChars("")), NetworkInterfaceTableModel.decodeString(NetworkInterfaceTableModel.toXorChars("")), NetworkInterfaceTableModel.decodeString(NetworkInterfaceTableModel.toXorChars(""))};
    private final EventContext context;
    private NetworkInterfaceInfo[] interfaces;

    public NetworkInterfaceTableModel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        try {
            this.interfaces = NetworkInfoProvider.getInstance(this.context).getNetworkInterfaces();
        }
        catch (Throwable t) {
            this.interfaces = new NetworkInterfaceInfo[0];
        }
    }

    public int getRowCount() {
        return this.interfaces.length;
    }

    public int getColumnCount() {
        return columnKeys.length;
    }

    @Override
    public String getColumnName(int column) {
        // Header text is resolved afresh on every call rather than cached.
        return new StringResource(this.context, columnKeys[column]).toString();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // rowIndex is not checked here; a value outside 0 to getRowCount() - 1 throws
        // ArrayIndexOutOfBoundsException.
        switch (columnIndex) {
            case 0: {
                return this.interfaces[rowIndex].getName();
            }
            case 1: {
                return this.interfaces[rowIndex].getDisplayName();
            }
            case 2: {
                // All addresses of one interface are merged into a single cell string by
                // StringTools.combine.
                return StringTools.combine("", this.interfaces[rowIndex].getAddresses());
            }
        }
        // Reached for any column index other than 0, 1 or 2.
        throw new IndexOutOfBoundsException();
    }

    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        // A one-character source is XORed with 41 here and then with 60 at position 0 in
        // decodeString, a net XOR of 21.
        if (chars.length == 1) {
            int n = 0;
            chars[n] = (char)(chars[n] ^ 41);
        }
        return chars;
    }

    // Reverses the per-position XOR masking of string constants
    private static String decodeString(char[] chars) {
        int length = chars.length;
        int i = 0;
        while (length > i) {
            int mask;
            // Index 6 gives 6 % 5 = 1, so mask 116; the masks repeat every five characters.
            switch (i % 5) {
                case 0:
                    mask = 60;
                    break;
                case 1:
                    mask = 116;
                    break;
                case 2:
                    mask = 33;
                    break;
                case 3:
                    mask = 91;
                    break;
                default:
                    mask = 41;
                    break;
            }
            chars[i] = (char)(chars[i] ^ mask);
            length = chars.length;
            ++i;
        }
        return new String(chars).intern();
    }
}
