/*
 * Writes and reads StopDomainsMsg bodies for manager message type 113. The message holds nothing
 * but its id, so store writes no bytes and only asserts that it was given exactly a
 * StopDomainsMsg. restore leaves the stream untouched and builds the message from the context and
 * id the caller supplies.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StopDomainsMsg$Assembler
    implements ManagerMsgAssembler
{

    public int getMessageType()
    {
        return 113;
    }

    public Class getMessageClass()
    {
        return StopDomainsMsg.class;
    }

    public void store(ManagerMsg message, OutputStream outputstream)
        throws IOException
    {
        // Compares exact runtime classes, so a subclass of StopDomainsMsg would not count as
        // equal.
        Assert.areEqual(getMessageClass(), message.getClass(), assemblerKey);
    }

    public ManagerMsg restore(ConnectionContext context, long id, InputStream inputstream)
        throws IOException
    {
        // Reads nothing, to match store, which writes no body for this type.
        return new StopDomainsMsg(context, id);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            // This xor value equals 69, the key decodeXor uses for case 4.
            chars[0] ^= 0x45;
        }
        return chars;
    }

    // Applies the repeating xor key and interns the result.
    private static String decodeXor(char[] chars)
    {
        // Index i takes its key from i % 5, so the key repeats every five characters; index 7, for
        // example, uses the case 2 key, 52.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String assemblerKey;

    static 
    {
        assemblerKey = decodeXor(toXorChars(""));
    }
}
