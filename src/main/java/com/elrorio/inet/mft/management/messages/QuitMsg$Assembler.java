/*
 * Serializes and rebuilds QuitMsg, which carries no payload beyond its id. store writes nothing to
 * the stream; it only checks that the message's runtime class is exactly QuitMsg, so a subclass
 * counts as a mismatch because getClass is compared. restore ignores the stream and builds a new
 * QuitMsg from the given context and id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QuitMsg$Assembler implements ManagerMsgAssembler {
    /**
     * Message text passed to Assert.areEqual for the class check, produced once at class load.
     */
    private static final String mismatchMessage = decode(toChars(""));


    public int getMessageType() {
        // Type code 6 is the value this assembler reports for QuitMsg.
        return 6;
    }


    public Class getMessageClass() {
        return QuitMsg.class;
    }


    public void store(ManagerMsg mm, OutputStream os) throws IOException {
        Class expected = getMessageClass();
        Class actual = mm.getClass();
        Assert.areEqual(expected, actual, mismatchMessage);
    }


    public ManagerMsg restore(ConnectionContext serviceContext,
                              long id,
                              InputStream is) throws IOException {
        return new QuitMsg(serviceContext, id);
    }


    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input has its character XORed with 0x32; inputs of any other
            // length reach decode as they are.
            chars[0] ^= 0x32;
        }
        return chars;
    }


    // Reverses the repeating five-key XOR applied to the stored constant
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 50;
                    break;
            }
            // Keys repeat every five characters, so position 5 reuses the case 0 key, 100.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
