package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteServiceMessage$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 202;
    }

    public Class getMessageClass() {
        return DeleteServiceMessage.class;
    }

    public void store(ManagerMsg message, OutputStream os) throws IOException {
        DeleteServiceMessage msg = (DeleteServiceMessage) message;
        ByteArrayCodec.writeString(msg.getDomainName(), DOMAIN_NAME_LABEL, os);
        XmlObjectAssembler.store(msg.getDescriptor(), os);
    }

    public ManagerMsg restore(ConnectionContext serviceContext, long id, InputStream is) throws IOException {
        String domainName = ByteArrayCodec.readString(is, DOMAIN_NAME_LABEL);
        ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(is);
        return new DeleteServiceMessage(serviceContext, id, domainName, descriptor);
    }

    private final static String DOMAIN_NAME_LABEL = decodeString(toXorChars(""));

    private static char[] toXorChars(String theString) {
        char[] buf = theString.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 8;
        }
        return buf;
    }

    // Reverses the position-dependent XOR applied to the string constant.
    private static String decodeString(final char[] buf) {
        for (int i = 0, il = buf.length; i < il; ++i) {
            char key;
            switch (i % 5) {
                case 0:
                    key = '(';
                    break;
                case 1:
                    key = 'V';
                    break;
                case 2:
                    key = 'P';
                    break;
                case 3:
                    key = '<';
                    break;
                default:
                    key = '\u0008';
                    break;
            }
            buf[i] ^= key;
        }

        return new String(buf).intern();
    }
}
