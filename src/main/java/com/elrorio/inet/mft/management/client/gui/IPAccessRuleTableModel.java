/*
 * Presents an editable list of IPAccessRule objects as a Swing table whose columns are the address
 * mask, the reason and a localized allowed-or-denied label. The constructor looks up its localized
 * texts through StringResource once, then loads the initial rules through setRules. Each mutating
 * method edits the backing list and then calls fireTableDataChanged, so attached tables reread the
 * whole model. moveUp and moveDown return the row where the moved rule ends up, which a caller can
 * use to restore the selection.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class IPAccessRuleTableModel extends AbstractTableModel implements RowList {

    /**
     * Resource keys for the column titles, in the order getValueAt serves columns 0, 1 and 2.
     */
    private static final String[] columnNames = {
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
    };
    private static final String allowedKey = xorToString(toXorChars(""));
    private static final String deniedKey = xorToString(toXorChars(""));

    /**
     * Titles are indexed like columnNames, and this array's length is what getColumnCount reports.
     */
    private final String[] columnTitles = new String[columnNames.length];
    /**
     * A raw list that holds only IPAccessRule instances, so getRule and getRules cast its elements
     * back.
     */
    private final List rules;
    private final String allowedLabel;
    private final String deniedLabel;

    public IPAccessRuleTableModel(EventContext e, IPAccessRule[] rules) {
        super();
        int level = ViewOptions.level;

        for (int i = 0; i < columnTitles.length; i++) {
            columnTitles[i] = new StringResource(e, columnNames[i]).toString();
            if (level != 0)
                break;
        }

        this.rules = new ArrayList();
        allowedLabel = new StringResource(e, allowedKey).toString();
        deniedLabel = new StringResource(e, deniedKey).toString();

        setRules(rules);
    }

    public IPAccessRule[] getRules() {
        // toArray fills a new array sized to the list, so later edits to the model do not change
        // the returned array.
        return (IPAccessRule[]) rules.toArray(new IPAccessRule[rules.size()]);
    }

    public void setRules(IPAccessRule[] rules) {
        this.rules.clear();
        // addAll copies the elements, so later changes to the caller's array do not reach the
        // model.
        this.rules.addAll(Arrays.asList(rules));
        fireTableDataChanged();
    }

    public IPAccessRule getRule(int row) {
        return (IPAccessRule) rules.get(row);
    }

    public void addRule(IPAccessRule rule) {
        rules.add(rule);
        fireTableDataChanged();
    }

    public void setRule(int row, IPAccessRule rule) {
        rules.set(row, rule);
        fireTableDataChanged();
    }

    public void removeRule(int row) {
        rules.remove(row);
        fireTableDataChanged();
    }

    public boolean containsRule(IPAccessRule entry) {
        // Matching relies on IPAccessRule's own equals.
        return rules.contains(entry);
    }

    public int moveUp(int index) {
        if (index > 0) {
            // remove returns the rule, which is reinserted one slot earlier; for index 3 in a
            // five-row list the rule lands at 2 and 2 is returned. Index 0 leaves the list as it
            // is and fires no event.
            rules.add(index - 1, rules.remove(index));
            fireTableDataChanged();
            return index - 1;
        } else {
            return index;
        }
    }

    public int moveDown(int index) {
        // The last row cannot move down; for a five-row list, index 4 fails 4 < 4 and is returned
        // unchanged.
        if (index < getRowCount() - 1) {
            rules.add(index + 1, rules.remove(index));
            fireTableDataChanged();
            return index + 1;
        } else {
            return index;
        }
    }

      public int getColumnCount() {
        return columnTitles.length;
    }

    public int getRowCount() {
        return rules.size();
    }

    public Object getValueAt(int row, int column) {
        IPAccessRule rule = getRule(row);
        switch (column) {
        case 0:
            return rule.getAddressMask();
        case 1:
            return rule.getReason();
        case 2:
            // Returns one of the two labels prepared in the constructor rather than the boolean
            // itself.
            return rule.isAllowed() ? allowedLabel : deniedLabel;
        }
        // Reached for any column other than 0, 1 or 2.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getColumnName(int column) {
        return columnTitles[column];
    }

      /**
       * Only a one-character input has that character XORed with the tab code before xorToString
       * runs; longer input passes through as a fresh char array.
       */
      private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= '\t';
        return chars;
    }

    /**
     * XORs each character in place with one of five fixed values picked by its position modulo 5,
     * so positions 0 and 5 share a value, then interns the result so equal keys share one String
     * instance.
     */
    private static String xorToString(char[] s) {
        for (int i = 0, n = s.length; i < n; i++) {
            char key;
            switch (i % 5) {
            case 0:
                key = 2;
                break;
            case 1:
                key = 103;
                break;
            case 2:
                key = 79;
                break;
            case 3:
                key = 111;
                break;
            default:
                key = '\t';
                break;
            }
            s[i] = (char) (s[i] ^ key);
        }
        return new String(s).intern();
    }
}
