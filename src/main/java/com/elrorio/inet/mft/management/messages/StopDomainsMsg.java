/*
 * Manager message carrying only the id inherited from ManagerMsg. createOutgoing gets a fresh id
 * by firing a GetIdRequest on the given context. The public constructor instead takes an id that
 * is already known, as StopDomainsMsg$Assembler.restore does. accept hands the message to a
 * StopDomainsMsg$Handler, and getName and getParametersString read the two-entry names table built
 * at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class StopDomainsMsg extends ManagerMsg
{

    public static StopDomainsMsg createOutgoing(ConnectionContext context)
    {
        return new StopDomainsMsg(context, new GetIdRequest(context).fire().getId());
    }

    public StopDomainsMsg(ConnectionContext ctx, long id)
    {
        super(ctx, id);
    }

    @Override
    public String getName()
    {
        return names[0];
    }

    @Override
    public String getParametersString()
    {
        // Appends the id to the second names entry, so id 7 gives that entry followed by 7.
        return names[1] + id;
    }

    /**
     * A handler that does not implement StopDomainsMsg$Handler causes a ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((StopDomainsMsg$Handler)handler).handle(this);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x7d;
        }
        return chars;
    }

    // Applies the repeating xor key and interns the result.
    private static String decodeXor(char[] chars)
    {
        // A single character is xored with 125 in toXorChars and then with 97 here at index 0.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }


    private static final String names[] = {
        decodeXor(toXorChars("")), decodeXor(toXorChars(""))
    };

}
