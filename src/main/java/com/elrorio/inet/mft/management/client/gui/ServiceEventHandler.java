/*
 * Supplies FTP-specific GUI pieces on request through the event context. The constructor binds
 * this handler for ServiceEvent, ClientFlags and DescriptorBuilder. Each callback fills in a
 * result only when the descriptor or class is the FTP kind, and leaves the request untouched
 * otherwise. Editor panels get their key pair aliases from the keystore.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

public class ServiceEventHandler implements ActionEventHandler,
    ResourceHandler, DescriptorTypeListener {

    private final static String defaultKey = decode(toChars(""));

    private final static String typeKey = decode(toChars(""));

    private final EventContext context;

    public ServiceEventHandler(EventContext context) {
        Assert.notNull(context);

        this.context = context;

        this.context.bind(ServiceEvent.class, this);
        this.context.bind(ClientFlags.class, this);
        this.context.bind(DescriptorBuilder.class, this);
    }

    public void handle(ServiceEvent e) {
        ServiceDescriptor serviceDescriptor = e.getDescriptor();

        // Only an FtpServiceDescriptor gets an editor; for any other descriptor, the event's
        // result is not set.
        if (serviceDescriptor instanceof FtpServiceDescriptor) {
            e.setResult(new FtpServiceDescriptorPanel(context,
                getServiceAliases(),(FtpServiceDescriptor)serviceDescriptor));
        }
    }

    public void onResource(ClientFlags resource) {
        ServiceDescriptor service = resource.getDescriptor();

        if (service instanceof FtpServiceDescriptor) {
            resource.setInfo(new FtpServiceInfo((FtpServiceDescriptor) service));
        }
    }

    public void handle(DescriptorBuilder descriptorBuilder) {
        Class descriptorClass = descriptorBuilder.getDescriptorClass();
        // Matched with equals, so only the TransportServiceDescriptor class itself gets a new FTP
        // panel built without a descriptor; subclasses do not.
        if (TransportServiceDescriptor.class.equals(descriptorClass)) {
            descriptorBuilder.setResult(new FtpServiceDescriptorPanel(context,
                getServiceAliases()));
        }
    }

    /**
     * Loads the keystore on each call. Any Throwable is reported by firing an ErrorEvent, and an
     * empty array is returned, so the panel is still built, just with no aliases to offer.
     */
    private String[] getServiceAliases() {
        try {
            return KeystoreManager.load(context).
                getKeyPairMap().getAliases();
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
        return new String[0];
    }

    // First step of decoding a string constant; a single character is masked on its own.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3a;
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // i % 5 picks the key, so the sequence restarts every five characters.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
