/*
 * Runs an AccessPolicy against one host as a managed task titled from a string resource, and then
 * exposes the statistics it gathered. Callers run execute first, because it starts the task and
 * checks for success. Only after that does getStatistics read the result.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.AccessPolicy;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

/**
 * Task to query service statistics.
 */
public final class ServiceStatusQuery extends ManagedTask {

    /**
     * Resource key for the task title, computed once at class initialization.
     */
    private static final String titleKey = decode(prepare(""));

    public ServiceStatusQuery(EventContext context, String host) {
        super(context, new StringResource(context, titleKey).toString(), new AccessPolicy(context, host));
    }

    public Statistics getStatistics() {
        // The cast holds because the constructor always passes an AccessPolicy as the task.
        return ((AccessPolicy) task).getStatistics();
    }

    /**
     * Returns this, so a call such as new ServiceStatusQuery(context,
     * host).execute().getStatistics() runs the query and reads the result in one expression.
     */
    public ServiceStatusQuery execute() throws Throwable {
        start();
        assertSuccess();
        return this;
    }

    /**
     * A one-character input is XORed once here and again in decode.
     */
    private static char[] prepare(String s) {
        char[] buf = s.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 50;
        }
        return buf;
    }

    /**
     * Each character is XORed with a key chosen by its index modulo 5, then interned.
     */
    private static String decode(char[] buf) {
        int len = buf.length;
        for (int i = 0; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 50;
                    break;
            }
            buf[i] = (char) (buf[i] ^ key);
        }
        return new String(buf).intern();
    }

}
