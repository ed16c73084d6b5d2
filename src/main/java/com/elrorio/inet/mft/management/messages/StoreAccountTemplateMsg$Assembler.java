/*
 * Writes and reads StoreAccountTemplateMsg bodies for manager message type 44. The body is the
 * domain name, written by ByteArrayCodec with domainNameKey, followed by the AccountTemplate,
 * written by XmlObjectAssembler. restore reads them back in that order with the same key. It
 * passes them, with the caller's context and id, to the constructor, which asserts that both are
 * non-null.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.vfs.AccountTemplate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreAccountTemplateMsg$Assembler
    implements ManagerMsgAssembler
{

    public int getMessageType()
    {
        return 44;
    }

    public Class getMessageClass()
    {
        return StoreAccountTemplateMsg.class;
    }

    public void store(ManagerMsg message, OutputStream outputstream)
        throws IOException
    {
        // Throws ClassCastException if given a message of another class.
        StoreAccountTemplateMsg msg = (StoreAccountTemplateMsg)message;
        ByteArrayCodec.writeString(msg.getDomainName(), domainNameKey, outputstream);
        // Written after the domain name because restore reads the name first.
        XmlObjectAssembler.store(msg.getTemplate(), outputstream);
    }

    public ManagerMsg restore(ConnectionContext context, long id, InputStream inputstream)
        throws IOException
    {
        String domain = ByteArrayCodec.readString(inputstream, domainNameKey);
        // Any restored object that is not an AccountTemplate makes this cast throw
        // ClassCastException.
        AccountTemplate template = (AccountTemplate)XmlObjectAssembler.restore(inputstream);
        return new StoreAccountTemplateMsg(context, id, domain, template);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x58;
        }
        return chars;
    }

    // Applies the repeating xor key and interns the result.
    private static String decodeXor(char[] chars)
    {
        // The keys cycle with a period of five, so index 5 wraps back to the case 0 key, 125.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String domainNameKey;

    static 
    {
        // Set once at class load, before any store or restore call can use it.
        domainNameKey = decodeXor(toXorChars(""));
    }
}
