/*
 * Management message holding a domain name, a ServiceDescriptor and a LogConfiguration; none may
 * be null, and the references are final. createOutgoing fetches the id through GetIdRequest, while
 * SetLogServiceMsg$Assembler rebuilds incoming messages with the id read from the stream. accept
 * hands the message to a SetLogServiceMsg$Handler. The name and parameter text come from a static
 * string table filled at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetLogServiceMsg extends ManagerMsg
{
    private final String domainName;
    private final ServiceDescriptor descriptor;
    private final LogConfiguration configuration;
    /**
     * Filled at class load through toCharBuffer and xorToString; index 1 backs getName and index 0
     * prefixes the id in getParametersString.
     */
    private static final String[] decodedStrings = new String[]{
        xorToString(toCharBuffer("")), xorToString(toCharBuffer(""))
    };

    public static SetLogServiceMsg createOutgoing(ConnectionContext server, String domainName, ServiceDescriptor descriptor, LogConfiguration configuration)
    {
        // The id is obtained from the connection before the constructor runs.
        return new SetLogServiceMsg(server, new GetIdRequest(server).fire().getId(), domainName, descriptor, configuration);
    }

    public SetLogServiceMsg(ConnectionContext server, long messageId, String domainName, ServiceDescriptor descriptor, LogConfiguration configuration)
    {
        super(server, messageId);
        
        // The checks make a missing field fail at construction instead of during store in the
        // assembler.
        Assert.notNull(domainName);
        this.domainName = domainName;
        
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public String getDomainName()
    {
        return domainName;
    }

    public ServiceDescriptor getDescriptor()
    {
        return descriptor;
    }

    public LogConfiguration getConfiguration()
    {
        return configuration;
    }

    @Override
    public String getName()
    {
        return decodedStrings[1];
    }

    @Override
    public String getParametersString()
    {
        // The result is the prefix followed by the decimal id; id 7 ends in "7".
        return decodedStrings[0] + id;
    }

    @Override
    protected void accept(EventHandler eventHandler)
    {
        ((SetLogServiceMsg$Handler)eventHandler).handle(this);
    }

    // First step of decoding an obfuscated string constant
    private static char[] toCharBuffer(String string)
    {
        char[] buffer = string.toCharArray();
        if (buffer.length == 1)
        {
            // Only a one-character input is altered; other lengths pass through unchanged.
            buffer[0] = (char )(buffer[0] ^ 'S');
        }
        return buffer;
    }

    // Second step: XOR with a repeating five-value key
    private static String xorToString(char[] buffer)
    {
        int key;
        for(int i = 0; i < buffer.length; i++)
        {
            // The index modulo five picks the key, so the five values repeat across the buffer.
            switch(i % 5)
            {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    // 64 + 19 = 83.
                    key = 64 + 19;
            }

            buffer[i] = (char)(buffer[i] ^ key);
        }

        // Interning makes equal decoded results the same String instance.
        return new String(buffer).intern();
    }
}
