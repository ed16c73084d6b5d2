/*
 * Converts a SetLogServiceMsg to and from bytes under message type 133. store writes the domain
 * name as a string through ByteArrayCodec, passing a class-level string constant as the extra
 * argument, then writes the service descriptor and the log configuration through
 * XmlObjectAssembler. restore reads the same three fields in the same order, casts the two XML
 * objects to their expected types and builds the message. Both directions pass the same constant,
 * so reading uses the same setting that writing did.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetLogServiceMsg$Assembler implements ManagerMsgAssembler
{
    /**
     * Computed once at class load through toCharBuffer and then xorToString; store and restore
     * share it.
     */
    private static final String decodedString = xorToString(toCharBuffer(""));

    public int getMessageType()
    {
        // 117 + 16 = 133.
        return 117 + 16;
    }

    public Class getMessageClass()
    {
        return SetLogServiceMsg.class;
    }

    public void store(ManagerMsg message, OutputStream stream) throws IOException
    {
        SetLogServiceMsg setLogServiceMsg = (SetLogServiceMsg)message;

        // These three writes set the wire layout; restore must read the fields in exactly this
        // order.
        ByteArrayCodec.writeString(setLogServiceMsg.getDomainName(), decodedString, stream);
        XmlObjectAssembler.store(setLogServiceMsg.getDescriptor(), stream);
        XmlObjectAssembler.store(setLogServiceMsg.getConfiguration(), stream);
    }

    public ManagerMsg restore(ConnectionContext server, long messageId, InputStream stream) throws IOException
    {
        String domainName = ByteArrayCodec.readString(stream, decodedString);
        // If the next object in the stream is not a ServiceDescriptor, for example because the
        // fields were written in another order, the cast throws ClassCastException.
        ServiceDescriptor descriptor = (ServiceDescriptor)((XmlObjectAssembler.restore(stream)));
        LogConfiguration configuration = (LogConfiguration)((XmlObjectAssembler.restore(stream)));
        return new SetLogServiceMsg(server, messageId, domainName, descriptor, configuration);
    }

    // First step of decoding an obfuscated string constant
    private static char[] toCharBuffer(String string)
    {
        char[] buffer = string.toCharArray();
        if (buffer.length == 1)
        {
            // Only a single-character input is changed, by XOR with a fixed char.
            buffer[0] = (char )(buffer[0] ^ 'D');
        }
        return buffer;
    }

    // Second step: XOR with a repeating five-value key
    private static String xorToString(char[] buffer)
    {
        int key;
        for(int i = 0; i < buffer.length; i++)
        {
            // The key repeats every five characters; for index 7, 7 % 5 = 2 selects the third
            // value.
            switch(i % 5)
            {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    // 100 + -32 = 68.
                    key = 100 + -32;
            }

            // Applying the same key sequence twice returns the original characters.
            buffer[i] = (char)(buffer[i] ^ key);
        }

        return new String(buffer).intern();
    }
}
