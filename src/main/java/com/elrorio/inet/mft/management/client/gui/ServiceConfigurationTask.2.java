package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SetLogServiceTask;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceConfigurationTask extends ManagedTask {
    private static final String title = decode(prepare(""));

    public ServiceConfigurationTask(EventContext context, String domain, ServiceDescriptor service, LogConfiguration logConfiguration) {
        super(context, new StringResource(context, title).toString(),
                new SetLogServiceTask(context, domain, service, logConfiguration));
    }

    public void execute() throws Throwable {
        start();
        assertSuccess();
    }

    // Decodes the obfuscated string constants.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 9;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
