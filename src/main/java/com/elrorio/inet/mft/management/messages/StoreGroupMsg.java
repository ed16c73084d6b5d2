/*
 * Manager message carrying a domain name and a Group, both asserted non-null by the constructor
 * and kept in final fields. createOutgoing gets a fresh id from a GetIdRequest fired on the
 * context. StoreGroupMsg$Assembler.restore uses the constructor with the id it was handed. accept
 * dispatches to a StoreGroupMsg$Handler, while getName and getParametersString draw on the names
 * table.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StoreGroupMsg extends ManagerMsg
{

    public static StoreGroupMsg createOutgoing(ConnectionContext context, String domain, Group group)
    {
        return new StoreGroupMsg(context, new GetIdRequest(context).fire().getId(), domain, group);
    }

    public StoreGroupMsg(ConnectionContext context, long id, String domain, Group group)
    {
        super(context, id);
        Assert.notNull(domain);
        domainName = domain;
        Assert.notNull(group);
        this.group = group;
    }

    public String getDomainName()
    {
        return domainName;
    }

    public Group getGroup()
    {
        return group;
    }

    @Override
    public String getName()
    {
        // Index 1 supplies the name and index 0 the parameters prefix.
        return names[1];
    }

    @Override
    public String getParametersString()
    {
        // For id 3 the result is the first names entry followed by 3; the domain and group are
        // omitted.
        return names[0] + id;
    }

    /**
     * A ClassCastException results if the handler does not implement StoreGroupMsg$Handler.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((StoreGroupMsg$Handler)handler).handle(this);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 5;
        }
        return chars;
    }

    // Applies the repeating xor key and interns the result.
    private static String decodeXor(char[] chars)
    {
        // Index 8 falls in case 3, so it is xored with 69.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }


    private final Group group;
    private final String domainName;
    private static final String names[] = {
        decodeXor(toXorChars("")), decodeXor(toXorChars(""))
    };

}
