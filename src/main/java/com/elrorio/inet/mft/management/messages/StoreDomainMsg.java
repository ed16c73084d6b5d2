/*
 * Manager message carrying one DomainDescriptor, asserted non-null by the constructor and held in
 * a final field. createOutgoing fetches a fresh id through a GetIdRequest fired on the context.
 * StoreDomainMsg$Assembler.restore instead passes the id taken from the stream. accept hands the
 * message to a StoreDomainMsg$Handler, and getName and getParametersString read the names table
 * built at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StoreDomainMsg extends ManagerMsg
{

    public static StoreDomainMsg createOutgoing(ConnectionContext context, DomainDescriptor descriptor)
    {
        return new StoreDomainMsg(context, new GetIdRequest(context).fire().getId(), descriptor);
    }

    public StoreDomainMsg(ConnectionContext ctx, long id, DomainDescriptor descriptor)
    {
        super(ctx, id);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public DomainDescriptor getDescriptor()
    {
        return descriptor;
    }

    @Override
    public String getName()
    {
        // Index 1 is the name here and index 0 is the parameters prefix.
        return names[1];
    }

    @Override
    public String getParametersString()
    {
        // The descriptor is left out; only the id follows the prefix.
        return names[0] + id;
    }

    /**
     * Throws ClassCastException when the handler does not implement StoreDomainMsg$Handler.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((StoreDomainMsg$Handler)handler).handle(this);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x7c;
        }
        return chars;
    }

    // Applies the repeating xor key and interns the result.
    private static String decodeXor(char[] chars)
    {
        // Each index i is xored with the key for i % 5, so index 4 and index 9 both use 124.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }


    private final DomainDescriptor descriptor;
    private static final String names[] = {
        decodeXor(toXorChars("")), decodeXor(toXorChars(""))
    };

}
