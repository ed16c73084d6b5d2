/*
 * Management message holding a domain name and a ServiceDescriptor, both required non-null and
 * fixed at construction. createOutgoing gets the id through GetIdRequest, while
 * SetPasswordServiceMsg$Assembler rebuilds incoming messages with the id read from the stream.
 * accept dispatches the message to a SetPasswordServiceMsg$Handler. The name and parameter text
 * come from a two-entry static table built at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetPasswordServiceMsg extends ManagerMsg
{
    private final String domainName;
    private final ServiceDescriptor descriptor;
    /**
     * Filled at class load through toCharBuffer and xorToString; here index 0 backs getName and
     * index 1 prefixes the id.
     */
    private static final String[] decodedStrings = new String[]{
        xorToString(toCharBuffer("")), xorToString(toCharBuffer(""))
    };

    public static SetPasswordServiceMsg createOutgoing(ConnectionContext server, String domainName, ServiceDescriptor descriptor)
    {
        // The id is fetched from the connection first, then passed to the constructor.
        return new SetPasswordServiceMsg(server, new GetIdRequest(server).fire().getId(), domainName, descriptor);
    }

    public SetPasswordServiceMsg(ConnectionContext server, long id, String domainName, ServiceDescriptor descriptor)
    {
        super(server, id);
        
        // Null checks run at construction, so a missing name or descriptor never reaches the
        // assembler.
        Assert.notNull(domainName);
        this.domainName = domainName;
        
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getDomainName()
    {
        return domainName;
    }

    public ServiceDescriptor getDescriptor()
    {
        return descriptor;
    }

    @Override
    public String getName()
    {
        return decodedStrings[0];
    }

    @Override
    public String getParametersString()
    {
        // Returns the index 1 string followed by the decimal id; id 12 ends in "12".
        return decodedStrings[1] + id;
    }

    @Override
    protected void accept(EventHandler eventHandler)
    {
        ((SetPasswordServiceMsg$Handler)eventHandler).handle(this);
    }

    // First step of decoding an obfuscated string constant
    private static char[] toCharBuffer(String string)
    {
        char[] buffer = string.toCharArray();
        if (buffer.length == 1)
        {
            // Only a single-character string has its character XORed; other lengths reach
            // xorToString unchanged.
            buffer[0] = (char )(buffer[0] ^ 't');
        }
        return buffer;
    }

    // Second step: XOR with a repeating five-value key
    private static String xorToString(char[] buffer)
    {
        int key;
        for(int i = 0; i < buffer.length; i++)
        {
            // The key depends on the index modulo five, so the values repeat every five
            // characters.
            switch(i % 5)
            {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 'A';
                    break;
                case 2:
                    // 34 + 45 = 79.
                    key = 34 + 45;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 116;
            }

            buffer[i] = (char)(buffer[i] ^ key);
        }

        // Interning makes equal results share one pooled String.
        return new String(buffer).intern();
    }
}
