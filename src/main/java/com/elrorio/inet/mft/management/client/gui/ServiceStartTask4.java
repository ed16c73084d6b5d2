/*
 * Task that runs a ServiceCommand for the named service under a title resolved from a resource
 * key. startAndWait calls start and then assertSuccess, so an outcome that assertSuccess rejects
 * reaches the caller as a thrown Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceStartTask4 extends ManagedTask {

    private static final String titleKey = decodeString(prepareChars(""));

    public ServiceStartTask4(EventContext context, String serviceName, ServiceDescriptor descriptor) {
        super(context, new StringResource(context, titleKey).toString(),
                new com.elrorio.inet.mft.management.ServiceCommand(context, serviceName, descriptor));
    }

    public void startAndWait() throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * Flips a one-character string with a fixed value. decodeString then XORs each char with a
     * position-based value and interns the result.
     */
    private static char[] prepareChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 125;
        }
        return cs;
    }

    private static String decodeString(char[] cs) {
        for (int i = 0, cs1Length = cs.length; i < cs1Length; i++)
            cs[i] ^= (char) (i % 5 == 0 ? 57 : i % 5 == 1 ? 21 : i % 5 == 2 ? 33 : i % 5 == 3 ? 7 : 125);
        return new String(cs).intern();
    }
}
