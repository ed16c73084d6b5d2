/*
 * Management message carrying one ManagerConfiguration, which is required non-null and fixed at
 * construction. createOutgoing takes its id from a GetIdRequest on the connection, and
 * SetManagerConfigurationMsg$Assembler rebuilds incoming messages with the id read from the
 * stream. accept passes the message to a SetManagerConfigurationMsg$Handler. getName and
 * getParametersString read from a static table built once at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetManagerConfigurationMsg extends ManagerMsg
{
    private final ManagerConfiguration configuration;
    /**
     * Built at class load through toCharBuffer and xorToString; index 1 backs getName and index 0
     * prefixes the id.
     */
    private static final String[] decodedStrings = new String[]{
        xorToString(toCharBuffer("")), xorToString(toCharBuffer(""))
    };

    public static SetManagerConfigurationMsg createOutgoing(ConnectionContext server, ManagerConfiguration configuration)
    {
        // The id is fetched from the connection before the message exists.
        return new SetManagerConfigurationMsg(server, new GetIdRequest(server).fire().getId(), configuration);
    }

    public SetManagerConfigurationMsg(ConnectionContext server, long id, ManagerConfiguration configuration)
    {
        super(server, id);
        
        // A null configuration fails here, before the assembler could try to serialize it.
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public ManagerConfiguration getConfiguration()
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
        // Prefix string followed by the decimal id; id 3 ends the result in "3".
        return decodedStrings[0] + id;
    }

    @Override
    protected void accept(EventHandler eventHandler)
    {
        ((SetManagerConfigurationMsg$Handler)eventHandler).handle(this);
    }

    // First step of decoding an obfuscated string constant
    private static char[] toCharBuffer(String string)
    {
        char[] buffer = string.toCharArray();
        if (buffer.length == 1)
        {
            // Only a single-character string is changed, by XOR with a fixed char.
            buffer[0] = (char )(buffer[0] ^ 'i');
        }
        return buffer;
    }

    // Second step: XOR with a repeating five-value key
    private static String xorToString(char[] buffer)
    {
        int key;
        for(int i = 0; i < buffer.length; i++)
        {
            // The key is chosen by index modulo five; index 9 gives 9 % 5 = 4 and falls to the
            // default branch.
            switch(i % 5)
            {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 'D';
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 105;
            }

            buffer[i] = (char)(buffer[i] ^ key);
        }

        // Interned, so equal results share one instance.
        return new String(buffer).intern();
    }
}
