/*
 * Converts a SetPasswordServiceMsg to and from bytes under message type 137. store writes the
 * domain name through ByteArrayCodec with a class-level string constant as the extra argument,
 * then writes the ServiceDescriptor through XmlObjectAssembler. restore reads the two fields back
 * in that order and casts the second to ServiceDescriptor. The same constant is used in both
 * directions, so a name is read the same way it was written.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetPasswordServiceMsg$Assembler implements ManagerMsgAssembler
{
    /**
     * Computed once at class load through toCharBuffer and xorToString; store and restore share
     * it.
     */
    private static final String decodedString = xorToString(toCharBuffer(""));

    public int getMessageType()
    {
        // 121 + 16 = 137.
        return 121 + 16;
    }

    public Class getMessageClass()
    {
        return SetPasswordServiceMsg.class;
    }

    public void store(ManagerMsg message, OutputStream stream) throws IOException
    {
        SetPasswordServiceMsg setPasswordServiceMsg = (SetPasswordServiceMsg)message;

        // The name must come before the descriptor, because restore reads the fields in this
        // order.
        ByteArrayCodec.writeString(setPasswordServiceMsg.getDomainName(), decodedString, stream);
        XmlObjectAssembler.store(setPasswordServiceMsg.getDescriptor(), stream);
    }

    public ManagerMsg restore(ConnectionContext server, long messageId, InputStream stream) throws IOException
    {
        String domainName = ByteArrayCodec.readString(stream, decodedString);
        // If the next object is not a ServiceDescriptor, the cast throws ClassCastException.
        ServiceDescriptor descriptor = (ServiceDescriptor)((XmlObjectAssembler.restore(stream)));
        return new SetPasswordServiceMsg(server, messageId, domainName, descriptor);
    }

    // First step of decoding an obfuscated string constant
    private static char[] toCharBuffer(String string)
    {
        char[] buffer = string.toCharArray();
        if (buffer.length == 1)
        {
            // Only a one-character input is altered; other lengths pass through unchanged.
            buffer[0] = (char )(buffer[0] ^ '9');
        }
        return buffer;
    }

    // Second step: XOR with a repeating five-value key
    private static String xorToString(char[] buffer)
    {
        int key;
        for(int i = 0; i < buffer.length; i++)
        {
            // The five keys cycle by index modulo five; index 6 uses the second value.
            switch(i % 5)
            {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    // 35 + 63 = 98.
                    key = 35 + 63;
                    break;
                case 3:
                    // 19 + 78 = 97.
                    key = 19 + 78;
                    break;
                default:
                    key = 57;
            }

            buffer[i] = (char)(buffer[i] ^ key);
        }

        return new String(buffer).intern();
    }
}
