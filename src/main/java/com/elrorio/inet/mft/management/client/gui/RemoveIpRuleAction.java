/*
 * Removes the selected IP access rule from a table whose model is an IPAccessRuleTableModel, after
 * the user confirms with the rule's address mask shown. The rule list is copied and the row is
 * removed from the copy. The copy is written back only on confirmation, so declining leaves the
 * model as it was.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class RemoveIpRuleAction extends ContextAction
{

    public RemoveIpRuleAction(EventContext context, JTable table)
    {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent evt)
    {
        int row = table.getSelectedRow();
        // -1 means nothing is selected, and the action then does nothing.
        if(row == -1)
            return;
        IPAccessRuleTableModel model = (IPAccessRuleTableModel)table.getModel();
        // The selected row index is used directly as an index into getRules, so table rows must
        // appear in the model's rule order.
        List rules = new ArrayList(Arrays.asList(model.getRules()));
        // remove(int) returns the removed rule, which supplies the confirmation text. The
        // shortened copy is discarded if the user declines.
        if(confirmRemoval((IPAccessRule)rules.remove(row)))
            model.setRules((IPAccessRule[])rules.toArray(new IPAccessRule[rules.size()]));
    }

    private boolean confirmRemoval(IPAccessRule rule)
    {
        // Returns the Confirmation's answer; true applies the removal.
        return (new Confirmation(context, confirmTitle, confirmMessage)).show(rule.getAddressMask());
    }

    private static char[] decodeChars(String s)
    {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x56;
        return chars;
    }

    // Strings are stored XOR-encoded with a five-value rotating key.
    private static String decodeString(char[] chars)
    {
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 34;
                break;
            case 1:
                key = 94;
                break;
            case 2:
                key = 5;
                break;
            case 3:
                key = 122;
                break;
            default:
                key = 86;
                break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    private JTable table;
    private static final String name;
    private static final String description;
    private static final String confirmTitle;
    private static final String confirmMessage;

    /**
     * All four texts are set at class load, before any constructor passes name and description to
     * ContextAction.
     */
    static 
    {
        confirmMessage = decodeString(decodeChars(""));
        confirmTitle = decodeString(decodeChars(""));
        description = decodeString(decodeChars(""));
        name = decodeString(decodeChars(""));
    }
}
