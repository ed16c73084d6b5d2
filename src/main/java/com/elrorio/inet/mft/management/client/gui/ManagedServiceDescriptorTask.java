/*
 * Wraps a management-package ServiceDescriptorTask for one descriptor in a ManagedTask whose title
 * is a localized string resource. startAndAwait runs start and then assertSuccess, and either step
 * passes any Throwable to the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ManagedServiceDescriptorTask extends ManagedTask
{

    public ManagedServiceDescriptorTask(EventContext context, ServiceDescriptor descriptor)
    {
        // The fully qualified name selects the ServiceDescriptorTask from the management package.
        // The title is resolved through StringResource each time a task is built.
        super(context, new StringResource(context, title).toString(), new com.elrorio.inet.mft.management.ServiceDescriptorTask(context, descriptor));
    }

    public void startAndAwait()
        throws Throwable
    {
        // Success is asserted only after start has returned.
        start();
        assertSuccess();
    }

    /**
     * Only one-character strings are altered, by XOR with a fixed value; others are returned as
     * their char array.
     */
    private static char[] decodeChars(String s)
    {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x2b;
        return chars;
    }

    // Strings are stored XOR-encoded with a five-value rotating key.
    private static String decodeString(char[] chars)
    {
        // The key cycles with i % 5, so characters 0, 5, 10 and so on share the same key. The
        // result is interned.
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 123;
                break;
            case 1:
                key = 57;
                break;
            case 2:
                key = 39;
                break;
            case 3:
                key = 58;
                break;
            default:
                key = 43;
                break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    private static final String title;

    static 
    {
        title = decodeString(decodeChars(""));
    }
}
