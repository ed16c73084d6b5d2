/*
 * A managed task that shows, under a localized title, a ServiceDescriptorEditor built for the
 * given settings. It can be started and checked in a single call.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceStartDialog extends ManagedTask
{

    private static final String titleKey = decode(toChars(""));


    public ServiceStartDialog(EventContext context, ServiceDescriptor settings)
    {
        // The editor is named by its full package because it lives in the management package, not
        // in this gui package.
        super(context, new StringResource(context, titleKey).toString(), new com.elrorio.inet.mft.management.ServiceDescriptorEditor(context, settings));
        
    }

    public void startAndAssert() throws Throwable
    {
      start();
      // assertSuccess() runs only if start() returns normally. Whatever either call throws reaches
      // the caller, as the throws Throwable clause allows.
      assertSuccess();
    }

    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // 4 matches decode's key where i % 5 == 4, so a one-character input is XORed with it
            // and then with 106.
            chars[0] ^= 4;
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
                    key = 106;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

}
