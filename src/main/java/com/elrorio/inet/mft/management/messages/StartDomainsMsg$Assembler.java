/*
 * Handles a message with no body: store writes nothing and restore reads nothing, so only the
 * context and the message id carry meaning. store still uses Assert.areEqual to check that the
 * message's runtime class is exactly StartDomainsMsg, passing the key string built at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StartDomainsMsg$Assembler implements ManagerMsgAssembler {

    private static final String key = decode(toChars(""));

    public int getMessageType() {
        return 112;
    }

    public Class getMessageClass() {
        return StartDomainsMsg.class;
    }

    public void store(ManagerMsg message, OutputStream outputStream) throws IOException {
        // getClass gives the exact runtime class, so a subclass instance yields a different Class
        // value than getMessageClass.
        Assert.areEqual(getMessageClass(), message.getClass(), key);
    }

    public ManagerMsg restore(ConnectionContext context, long messageId, InputStream inputStream) throws IOException {
        return new StartDomainsMsg(context, messageId);
    }

    // Obfuscated string constants are decoded with a repeating XOR mask.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6e;
        }
        return chars;
    }

    /**
     * XORs in place with a mask chosen by index modulo 5, so index 3 and index 8 both use 31.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 96;
                    break;
                case 1:
                    mask = 25;
                    break;
                case 2:
                    mask = 99;
                    break;
                case 3:
                    mask = 31;
                    break;
                default:
                    mask = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
