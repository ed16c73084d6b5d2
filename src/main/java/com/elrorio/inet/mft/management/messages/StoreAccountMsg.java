/*
 * Manager message carrying a domain name and an Account, each asserted non-null by the constructor
 * and kept in final fields. createOutgoing takes a fresh id from a GetIdRequest fired on the
 * context. StoreAccountMsg$Assembler.restore calls the constructor with the id it has already
 * read, and its store method reads the fields through the two getters. accept routes the message
 * to a StoreAccountMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StoreAccountMsg extends ManagerMsg
{

    public static StoreAccountMsg createOutgoing(ConnectionContext context, String domain, Account account)
    {
        return new StoreAccountMsg(context, new GetIdRequest(context).fire().getId(), domain, account);
    }

    public StoreAccountMsg(ConnectionContext context, long id, String domain, Account account)
    {
        super(context, id);
        Assert.notNull(domain);
        domainName = domain;
        Assert.notNull(account);
        this.account = account;
    }

    public String getDomainName()
    {
        return domainName;
    }

    public Account getAccount()
    {
        return account;
    }

    @Override
    public String getName()
    {
        // Index 1 names the message and index 0 prefixes the parameters, the reverse of the order
        // in StopDomainsMsg.
        return names[1];
    }

    @Override
    public String getParametersString()
    {
        // Only the id follows the prefix; the domain and account are not included.
        return names[0] + id;
    }

    /**
     * The cast throws ClassCastException unless the handler implements StoreAccountMsg$Handler.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((StoreAccountMsg$Handler)handler).handle(this);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            // A single character gets 0x4d here, which equals the case-4 key 77, and then 59 at
            // index 0.
            chars[0] ^= 0x4d;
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
                    key = 59;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }


    private final String domainName;
    private final Account account;
    private static final String names[] = {
        decodeXor(toXorChars("")), decodeXor(toXorChars(""))
    };

}
