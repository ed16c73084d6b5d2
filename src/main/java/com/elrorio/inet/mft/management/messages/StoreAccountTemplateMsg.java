/*
 * Manager message carrying a domain name and an AccountTemplate, both asserted non-null and held
 * in final fields. Outgoing instances get their id through createOutgoing, which fires a
 * GetIdRequest on the context. Incoming instances are built by
 * StoreAccountTemplateMsg$Assembler.restore with the id read from the stream. accept dispatches to
 * a StoreAccountTemplateMsg$Handler, and the names table supplies the text for getName and
 * getParametersString.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StoreAccountTemplateMsg extends ManagerMsg
{

    public static StoreAccountTemplateMsg createOutgoing(ConnectionContext context, String domain, AccountTemplate template)
    {
        return new StoreAccountTemplateMsg(context, new GetIdRequest(context).fire().getId(), domain, template);
    }

    public StoreAccountTemplateMsg(ConnectionContext context, long id, String domain, AccountTemplate template)
    {
        super(context, id);
        Assert.notNull(domain);
        domainName = domain;
        Assert.notNull(template);
        this.template = template;
    }

    public String getDomainName()
    {
        return domainName;
    }

    public AccountTemplate getTemplate()
    {
        return template;
    }

    @Override
    public String getName()
    {
        return names[0];
    }

    @Override
    public String getParametersString()
    {
        // The parameters text holds only the id; for id 12 it is the second names entry followed
        // by 12.
        return names[1] + id;
    }

    /**
     * A handler that does not match causes a ClassCastException at this cast.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((StoreAccountTemplateMsg$Handler)handler).handle(this);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            // This value matches the case-4 key, 51, so a single character is xored with 51 here
            // and then with 84 at index 0.
            chars[0] ^= 0x33;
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
                    key = 84;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }


    private final String domainName;
    private final AccountTemplate template;
    /**
     * Entry 0 is the message name and entry 1 is the parameters prefix.
     */
    private static final String names[] = {
        decodeXor(toXorChars("")), decodeXor(toXorChars(""))
    };

}
