/*
 * Action that, when triggered, tells the DomainConfigPanel it was given to revert its changes. Its
 * texts come from a two-entry array decoded at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class ServiceControlAction extends ContextAction
{

    public ServiceControlAction(EventContext context, DomainConfigPanel controller)
    {
        // Index 1 is the action's name and index 0 its description.
        super(context, labels[1], labels[0]);
        Assert.notNull(controller);
        // Checked for null here, so actionPerformed can call it without a guard.
        this.controller = controller;
    }

    public void actionPerformed(ActionEvent evt)
    {
        controller.revertChanges();
    }

    private static char[] decodeChars(String s)
    {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x6e;
        return chars;
    }

    // Strings are stored XOR-encoded with a five-value rotating key.
    private static String decodeString(char[] chars)
    {
        // The key cycles with i % 5 over the characters, and the result is interned.
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 39;
                break;
            case 1:
                key = 66;
                break;
            case 2:
                key = 33;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 110;
                break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    private final DomainConfigPanel controller;
    private static final String labels[];

    static 
    {
        labels = (new String[] {
            decodeString(decodeChars("")), decodeString(decodeChars(""))
        });
    }
}
