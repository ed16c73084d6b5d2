/*
 * Serializes and rebuilds manager-configuration requests of type 7, which have no payload beyond
 * the id. store writes nothing and only asserts that the message's runtime class equals
 * GetManagerConfigurationMsg. restore ignores the stream and constructs the message from the
 * connection and id passed in. serializeMessageError, the assertion text, is prepared once during
 * class initialization.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetManagerConfigurationMsg$Assembler implements ManagerMsgAssembler {

    private static final String serializeMessageError = decode(prepareChars(""));

    public int getMessageType() {
        return 7;
    }

    public Class getMessageClass() {
        return GetManagerConfigurationMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        // An exact class comparison, not instanceof, so a subclass instance does not match
        // GetManagerConfigurationMsg.class.
        Assert.areEqual(getMessageClass(), msg.getClass(), serializeMessageError);
    }

    public ManagerMsg restore(ConnectionContext server, long id, InputStream in) throws IOException {
        // Nothing is read from in, which mirrors store writing nothing.
        return new GetManagerConfigurationMsg(server, id);
    }

    // Strings are stored XOR-masked and unmasked when the class loads.
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        // The extra XOR applies only when the array holds exactly one char.
        if (chars.length == 1) {
            chars[0] ^= 0x74;
        }
        return chars;
    }

    /**
     * XORs every position with a key chosen by index mod 5; indexes 2 and 3 share key 58. The
     * output string is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
