/*
 * ManagedTask that carries a GroupEditorPanel, built from a domain name and a group, under a
 * localized title. execute calls start and then assertSuccess. EditGroupAction treats any
 * throwable from execute as a failure and then leaves its group list unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ImportGroupTask extends ManagedTask
{
	private static final String titleKey = decode(toChars(""));

	public ImportGroupTask(EventContext eventContext, String domainName, Group group)
	{
		// The title text is resolved once, at construction.
		super(eventContext, new StringResource(eventContext, titleKey).toString(), new com.elrorio.inet.mft.management.GroupEditorPanel(eventContext, domainName, group));
	}

    public void execute() throws Throwable
    {
        start();
        // Success is asserted only after start returns.
        assertSuccess();
    }

    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            // A one-character input gets one extra XOR here.
            chars[0] ^= 0x4f;
        }
        return chars;
    }

    // Restores a string that is stored in scrambled form.
    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            // Each character is XORed with a mask picked by its index modulo 5.
            switch (i % 5)
            {
                case 0:
                    mask = 14;
                    break;
                case 1:
                    mask = 41;
                    break;
                case 2:
                    mask = 85;
                    break;
                case 3:
                    mask = 30;
                    break;
                default:
                    mask = 79;
                    break;
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
