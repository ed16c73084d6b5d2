package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Implements the table model used to manage IP access rules.
 */
final class IPAccessRuleTableModel2 extends AbstractTableModel implements RowList
{
    private final String[] columnTitles;
    private final List rules;
    private final String allowedText;
    private final String deniedText;
    private static final String[] columnNames = new String[] 
    { 
        fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars(""))
    };
    private static final String allowedKey = fromXorChars(toXorChars("")); 
    private static final String deniedKey = fromXorChars(toXorChars("")); 
    
    // Initialization.
    // --------------------------------------------------------------------------------------------
    
    /**
     * Creates a new <code>IPAccessRuleTableModel2</code> with the supplied event <code>context</code>
     * and <code>rules</code>.
     * 
     * @param context is the event context.
     * @param rules are the access rules.
     */
    public IPAccessRuleTableModel2(EventContext context, IPAccessRule[] rules) 
    {
        super();
        this.columnTitles = new String[columnNames.length];
        for (int i=0; i<columnTitles.length; i++)
        {
            columnTitles[i] = new StringResource(context, columnNames[i]).toString();
        }
        this.rules = new ArrayList();
        this.allowedText = new StringResource(context, allowedKey).toString();
        this.deniedText = new StringResource(context, deniedKey).toString();
        setRules(rules);
    }
    
    // Operations.
    // ---------------------------------------------------------------------------------------------

    /**
     * Returns the access rules.
     * 
     * @return the access rules.
     */
    public IPAccessRule[] getRules()
    {
        return (IPAccessRule[])rules.toArray(new IPAccessRule[rules.size()]);
    }
    
    
    /**
     * Sets the access rules.
     * 
     * @param rules are the access rules.
     */
    public void setRules(IPAccessRule[] rules)
    {
        this.rules.clear();
        this.rules.addAll(Arrays.asList(rules));
        fireTableDataChanged();
    }


    /**
     * Returns the access rule at the specified <code>index</code>.
     * 
     * @param index is the index of the access rule to return.
     * @return the access rule at the specified <code>index</code>.
     */
    public IPAccessRule getRule(int index)
    {
        return (IPAccessRule)rules.get(index);
    }


    /**
     * Adds an access <code>rule</code>.
     * 
     * @param rule is the access rule to add.
     */
    public void addRule(IPAccessRule rule)
    {
        rules.add(rule);
        fireTableDataChanged();
    }


    /**
     * Sets the access <code>rule</code> at the specified <code>index</code>.
     * 
     * @param index is the index of the access rule to set.
     * @param rule is the access rule to set.
     */
    public void setRule(int index, IPAccessRule rule)
    {
        rules.set(index, rule);
        fireTableDataChanged();
    }


    /**
     * Removes the access rule at the specified <code>index</code>.
     * 
     * @param index is the index of the access rule to remove.
     */
    public void removeRule(int index)
    {
        rules.remove(index);
        fireTableDataChanged();
    }


    /**
     * Returns <code>true</code> when this list contains an access <code>rule</code>.
     * 
     * @param rule is the access rule to check.
     * @return <code>true</code> when this list contains an access <code>rule</code>.
     */
    public boolean containsRule(IPAccessRule rule)
    {
        return rules.contains(rule);
    }


    /**
     * Moves an access rule at the specified <code>index</code> up.
     * 
     * @param index is the index of the access rule to move.
     * @return the new index.
     */
    public int moveUp(int index)
    {
        if (index > 0)
        {
            int newIndex = index - 1;
            rules.add(newIndex, rules.remove(index));
            fireTableDataChanged();
            return newIndex;
        }
        else
        {
            return index;
        }
    }


    /**
     * Moves an access rule at the specified <code>index</code> down.
     * 
     * @param index is the index of the access rule to move.
     * @return the new index.
     */
    public int moveDown(int index)
    {
        if (index < getRowCount() - 1)
        {
            int newIndex = index + 1;
            rules.add(newIndex, rules.remove(index));
            fireTableDataChanged();
            return newIndex;
        }
        else
        {
            return index;
        }
    }


    // Operations - TableModel overrides.
    // --------------------------------------------------------------------------------------------
    
    public int getColumnCount()
    {
        return columnTitles.length;
    }


    public int getRowCount()
    {
        return rules.size();
    }


    public Object getValueAt(int row, int column)
    {
        IPAccessRule rule = getRule(row);
        switch (column)
        {
            case 0 :
            {
                return rule.getAddressMask();
            }
            case 1 :
            {
                return rule.getReason();
            }
            case 2 :
            {
                return rule.isAllowed() ? allowedText : deniedText;
            }
            default:
            {
                throw new IndexOutOfBoundsException();
            }
        }
    }

    
    public String getColumnName(int index)
    {
        return columnTitles[index];
    }
    
    // Utility.
    // ---------------------------------------------------------------------------------------------
    
    private static char[] toXorChars(String s)
    {
        char[] characters = s.toCharArray();
        if (characters.length == 1)
        {
            characters[0]^='9';
        }
        return characters;
    }


    private static String fromXorChars(char[] characters)
    {
        int length = characters.length;
        for (int i=0; i<length; i++)
        {
            characters[i] ^= i % 5 == 0 ? 'n' : i % 5 == 1 ? 'r' : i % 5 == 2 ? ':' : i % 5 == 3 ? '9' : '9';
        }
        return new String(characters).intern();
    }
}
