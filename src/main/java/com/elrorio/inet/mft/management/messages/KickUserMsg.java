/*
 * Carries a domain name, an account name and a disable-account flag as one manager message.
 * createOutgoing gets a fresh id by firing a GetIdRequest on the connection context and then calls
 * the constructor. KickUserMsg$Assembler calls the constructor directly with the id it reads from
 * the stream. accept routes the message to a KickUserMsg$Handler, and getParametersString renders
 * the id and fields with labels from a static table.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class KickUserMsg extends ManagerMsg {

    private final String domainName;
    private final String accountName;
    private final boolean disableAccount;
    /**
     * Labels built once at class load: getName returns index 0, and indexes 1, 3, 2 and 4 come
     * before id, domainName, accountName and disableAccount in getParametersString.
     */
    private static final String[] kickUserStrings = {KickUserMsg.xorDecode(toXorChars("")), KickUserMsg.xorDecode(toXorChars("")), KickUserMsg.xorDecode(toXorChars("")), KickUserMsg.xorDecode(toXorChars("")), KickUserMsg.xorDecode(toXorChars(""))};

    public static KickUserMsg createOutgoing(ConnectionContext connectionContext, String domainName, String accountName, boolean disableAccount) {
        GetIdRequest getIdReq = new GetIdRequest(connectionContext);
        // The new message takes its id from the result of the GetIdRequest's fire(), so each
        // outgoing message costs one id request before it is constructed.
        return new KickUserMsg(connectionContext, getIdReq.fire().getId(), domainName, accountName, disableAccount);
    }

    public KickUserMsg(ConnectionContext connectionContext, long id, String domainName, String accountName, boolean disableAccount) {
        super(connectionContext, id);
        // Both strings go through Assert.notNull before assignment; the flag is a primitive and
        // needs no check.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(accountName);
        this.accountName = accountName;
        this.disableAccount = disableAccount;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getAccountName() {
        return accountName;
    }

    public boolean getDisableAccount() {
        return disableAccount;
    }

    @Override
    public String getName() {
        return KickUserMsg.kickUserStrings[0];
    }

    @Override
    public String getParametersString() {
        // With id 5, domain "d", account "a" and flag true, the result is label 1, "5", label 3,
        // "d", label 2, "a", label 4, "true", joined in that order.
        return KickUserMsg.kickUserStrings[1] + id + KickUserMsg.kickUserStrings[3] + domainName + KickUserMsg.kickUserStrings[2] + accountName + KickUserMsg.kickUserStrings[4] + disableAccount;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((KickUserMsg$Handler) handler).handle(this);
    }

    // Prepares an obfuscated literal for decoding; short inputs get an extra XOR on the first char.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-char input is XORed here with 0x5d (93); input of any other length passes
            // through unchanged.
            chars[0] ^= 0x5d;
        }
        return chars;
    }

    // Decodes an obfuscated literal with a repeating five-byte XOR key.
    private static String xorDecode(char[] chars) {
        // For index i the key is the (i % 5)-th of 123, 104, 57, 115, 93; for example, index 6 (6
        // % 5 = 1) is XORed with 104.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
