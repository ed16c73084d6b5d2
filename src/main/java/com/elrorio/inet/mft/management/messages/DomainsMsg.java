package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DomainsMsg extends ManagerMsg {

    private final DomainDescriptor[] descriptors;

    public DomainsMsg(ConnectionContext serviceContext, long id, DomainDescriptor[] descriptors) {
        super(serviceContext, id);
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
    }

    public DomainDescriptor[] getDescriptors() {
        return descriptors;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getParametersString() {
        return PARAMETERS_PREFIX + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DomainsMsg$Handler) handler).handle(this);
    }

    private final static String[] encodedStrings = new String[] {
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };
    private static final String NAME = encodedStrings[1];
    private static final String PARAMETERS_PREFIX = encodedStrings[0];

    private static char[] toXorChars(String theString) {
        char[] buf = theString.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= ';';
        }
        return buf;
    }

    // Reverses the position-dependent XOR applied to the string constants.
    private static String decodeString(final char[] buf) {
        for (int i = 0, il = buf.length; i < il; ++i) {
            char key;
            switch (i % 5) {
                case 0:
                    key = '<';
                    break;
                case 1:
                    key = 'H';
                    break;
                case 2:
                    key = 'u';
                    break;
                case 3:
                    key = '\u0007';
                    break;
                default:
                    key = ';';
                    break;
            }
            buf[i] ^= key;
        }

        return new String(buf).intern();
    }
}
