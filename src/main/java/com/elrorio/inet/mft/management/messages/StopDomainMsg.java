/*
 * Carries one domain name as a manager message. createOutgoing takes an id from a fired
 * GetIdRequest, and incoming copies come from StopDomainMsg$Assembler.restore through the public
 * constructor. accept dispatches to a StopDomainMsg$Handler, and the text shown by getName and
 * getParametersString comes from a strings table filled at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StopDomainMsg extends ManagerMsg {

    private final String domainName;


    public static StopDomainMsg createOutgoing(ConnectionContext serviceContext, String domainName) {
        return new StopDomainMsg(serviceContext, new GetIdRequest(serviceContext).fire().getId(), domainName);
    }


    public StopDomainMsg(ConnectionContext serviceContext, long messageId, String domainName) {
        super(serviceContext, messageId);

        // The name is checked with Assert.notNull before assignment, and the field is final, so it
        // cannot change after construction.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    @Override
    public String getName() {
        // Here the first entry is the name and the second is the parameter prefix, the reverse of
        // StartDomainMsg.
        return strings[0];
    }

    @Override
    public String getParametersString() {
        return strings[1] + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StopDomainMsg$Handler)handler).handle(this);
    }

    private static final String strings[] = {
        decode(toChars("")),
        decode(toChars("")),
    };

    // Obfuscated string constants are decoded with a repeating XOR mask.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3d;
        }
        return chars;
    }

    /**
     * Index modulo 5 selects the mask, so index 2 and index 7 both use 28.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 62;
                    break;
                case 1:
                    mask = 73;
                    break;
                case 2:
                    mask = 28;
                    break;
                case 3:
                    mask = 4;
                    break;
                default:
                    mask = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
