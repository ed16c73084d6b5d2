/*
 * Read-only two-column table of license facts, where each row pairs a localized label with a value
 * from the license that NetworkInfoProvider returns for the context. All cells are computed once
 * in the constructor, so later license or locale changes do not show until a new model is created.
 * The table methods only index into that fixed array.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.licensing.LicenseInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.StringResource;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.table.AbstractTableModel;

public class LicenseTableModel extends AbstractTableModel {
    public static int usageCount;
    private static final String productLabelKey=xorString(xorChars(""));
    private static final String editionLabelKey=xorString(xorChars(""));
    private static final String ownerLabelKey=xorString(xorChars(""));
    private static final String expiryLabelKey=xorString(xorChars(""));
    private static final String dateFormatPattern=xorString(xorChars(""));
    private static final String noExpiryKey=xorString(xorChars(""));
    private static final String unknownLabelKey=xorString(xorChars(""));
    private static final String[] columnTitleKeys={xorString(xorChars("")), xorString(xorChars(""))};
    private final EventContext context;
    /**
     * Always four rows of two cells, matching the two column title keys.
     */
    private final Object[][] rows;

    public LicenseTableModel(EventContext context) {
        Assert.notNull(context);
        this.context=context;
        rows=buildRows();
    }

    public int getRowCount() {
        return rows.length;
    }

    public int getColumnCount() {
        return columnTitleKeys.length;
    }

    @Override
    public String getColumnName(int column) {
        // Column titles are resolved through StringResource on each call, using the key at that
        // column's index.
        return new StringResource(context, columnTitleKeys[column]).toString();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return rows[rowIndex][columnIndex];
    }

    /**
     * Fills rows in the order product, email, company, expiry. If any step throws, an ErrorEvent
     * is fired and the partly filled array is still returned. The table then keeps four rows, and
     * unfilled cells read as null.
     */
    private Object[][] buildRows() {
        Object[][] rows=new Object[4][2];
        try {
            LicenseInfo licenseInfo= NetworkInfoProvider.getInstance(context).getLicense();
            rows[0][0]=new StringResource(context, productLabelKey).toString();
            rows[0][1]=licenseInfo.getProductName();
            rows[1][0]=new StringResource(context, editionLabelKey).toString();
            rows[1][1]=licenseInfo.getEmail();
            rows[2][0]=new StringResource(context, ownerLabelKey).toString();
            // A null company shows the localized unknown label instead.
            rows[2][1]=licenseInfo.getCompany()!=null
                    ? licenseInfo.getCompany()
                    : new StringResource(context, unknownLabelKey).toString();
            rows[3][0]=new StringResource(context, expiryLabelKey).toString();
            // The date locale comes from the settings returned by firing a SettingsChangedEvent. A
            // missing expiry date skips formatting and shows the no-expiry text instead.
            DateFormat dateFormat=new SimpleDateFormat(dateFormatPattern, new SettingsChangedEvent(context).fire().getSettings().getLocale());
            rows[3][1]=licenseInfo.getExpiryDate() != null
                    ? dateFormat.format(licenseInfo.getExpiryDate())
                    : new StringResource(context, noExpiryKey).toString();
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
        return rows;
    }
    // decoding of the obfuscated string constants
    private static char[] xorChars(String str) { char[] ch = str.toCharArray(); if (ch.length == 1) { ch[0] = (char) (ch[0] ^ 0x37); } return ch; }
    private static String xorString(char[] ch) { char[] key = {47, 72, 113, 84, 55}; for (int i = 0, il = ch.length; i < il; i++) { ch[i] = (char) (ch[i] ^ key[i % key.length]); } return new String(ch).intern(); }

}
