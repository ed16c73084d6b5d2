/*
 * A context action whose only work is to ask a ServiceTabPanel to load its service descriptor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class PanelAction extends ContextAction
{

    private final ServiceTabPanel panel;
    
    /**
     * captions[0] is handed to ContextAction as the name and captions[1] as the description. Both
     * are built once, when the class initializes.
     */
    private static final String[] captions = { decode(toChars("")), decode(toChars("")) };

    public PanelAction(EventContext context, ServiceTabPanel panel)
    {
        super(context, captions[0], captions[1]);
        // The panel is checked at construction, so a missing panel fails here rather than on first
        // activation.
        Assert.notNull(panel);
        this.panel = panel;
    }




    public void actionPerformed(ActionEvent event)
    {
        panel.loadServiceDescriptor();
    }
    
    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // 0x52 matches decode's key where i % 5 == 4, so a single character is XORed with it
            // and then with 103.
            chars[0] ^= 0x52;
        }
        return chars;
    }

    // Reverses the XOR masking of a string constant.
    private static String decode(char[] chars)
    {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

}
