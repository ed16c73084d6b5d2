/*
 * Runs a ServicesWorker for one host and a set of service descriptors as a managed task with a
 * title taken from a string resource. Calling execute starts the task and then checks for success,
 * so a failure surfaces as a thrown Throwable. Unlike the status query, it returns no result.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ServicesWorker;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

/**
 * Task that runs a ServicesWorker for the given service descriptors.
 */
final class ServicesTask extends ManagedTask {

    /**
     * Title resource key, computed once when the class initializes.
     */
    private static final String titleKey = decode(prepare(""));

    public ServicesTask(EventContext context, String host, ServiceDescriptor[] sds) {
        super(context, new StringResource(context, titleKey).toString(), new ServicesWorker(context, host, sds));
    }

    /**
     * Unlike ServiceStatusQuery.execute, this returns nothing, so it cannot be chained.
     */
    public void execute() throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * A one-character input gets an extra XOR here before decode runs.
     */
    private static char[] prepare(String s) {
        char[] buf = s.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 98;
        }
        return buf;
    }

    /**
     * Each character is XORed with the key at its index modulo 5. For example, index 5 reuses the
     * case 0 key. The result is interned.
     */
    private static String decode(char[] buf) {
        int len = buf.length;
        for (int i = 0; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 98;
                    break;
            }
            buf[i] = (char) (buf[i] ^ key);
        }
        return new String(buf).intern();
    }

}
