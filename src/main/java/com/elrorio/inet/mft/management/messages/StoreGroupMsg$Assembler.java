/*
 * Writes and reads StoreGroupMsg bodies for manager message type 52. store writes the domain name
 * through ByteArrayCodec, keyed by domainNameKey, and then the Group through XmlObjectAssembler.
 * restore reads the two parts in the same order with the same key. It builds the message from them
 * plus the caller's context and id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.vfs.Group;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreGroupMsg$Assembler
    implements ManagerMsgAssembler
{

    public int getMessageType()
    {
        return 52;
    }

    public Class getMessageClass()
    {
        return StoreGroupMsg.class;
    }

    public void store(ManagerMsg message, OutputStream outputstream)
        throws IOException
    {
        // A message of another class makes this cast throw ClassCastException.
        StoreGroupMsg msg = (StoreGroupMsg)message;
        ByteArrayCodec.writeString(msg.getDomainName(), domainNameKey, outputstream);
        XmlObjectAssembler.store(msg.getGroup(), outputstream);
    }

    public ManagerMsg restore(ConnectionContext context, long id, InputStream inputstream)
        throws IOException
    {
        // Read first because store writes the domain name before the group.
        String domain = ByteArrayCodec.readString(inputstream, domainNameKey);
        // An XML object that is not a Group makes this cast throw ClassCastException.
        Group group = (Group)XmlObjectAssembler.restore(inputstream);
        return new StoreGroupMsg(context, id, domain, group);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            // This xor value equals 85, the case-4 key used by decodeXor.
            chars[0] ^= 0x55;
        }
        return chars;
    }

    // Applies the repeating xor key and interns the result.
    private static String decodeXor(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String domainNameKey;

    static 
    {
        // Runs once when the class is loaded, before any use of the key.
        domainNameKey = decodeXor(toXorChars(""));
    }
}
