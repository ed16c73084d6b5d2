/*
 * Writes and reads a KickUserMsg as message type 150, with the domain name, then the account name,
 * then the disable-account flag. Both strings pass through ByteArrayCodec with the same static
 * kickUserAssemblerString as the second argument, so reading uses the same value that writing did.
 * restore reads the fields in exactly the order store writes them and passes them to the
 * KickUserMsg constructor with the given context and id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BooleanValue;
import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class KickUserMsg$Assembler implements ManagerMsgAssembler {
    /**
     * Computed once at class load and passed to every writeString and readString call in this
     * class.
     */
    private static final String kickUserAssemblerString = xorDecode(toXorChars(""));

    public int getMessageType() {
        return 150;
    }

    public Class getMessageClass() {
        return KickUserMsg.class;
    }

    public void store(ManagerMsg message, OutputStream output) throws IOException {
        KickUserMsg msg = (KickUserMsg) message;
        ByteArrayCodec.writeString(msg.getDomainName(), kickUserAssemblerString, output);
        ByteArrayCodec.writeString(msg.getAccountName(), kickUserAssemblerString, output);
        // The flag follows both strings; BooleanValue.readFlag in restore must sit at the same
        // position or every field after it is misread.
        BooleanValue.writeFlag(msg.getDisableAccount(), output);
    }

    public ManagerMsg restore(ConnectionContext context, long messageId, InputStream input) throws IOException {
        String domainName = ByteArrayCodec.readString(input, kickUserAssemblerString);
        String accountName = ByteArrayCodec.readString(input, kickUserAssemblerString);
        boolean disableAccount = BooleanValue.readFlag(input);
        return new KickUserMsg(context, messageId, domainName, accountName, disableAccount);
    }

    // Prepares an obfuscated literal for decoding; short inputs get an extra XOR on the first char.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-char input is XORed here with 0x39 (57); input of any other length passes
            // through unchanged.
            chars[0] ^= 0x39;
        }
        return chars;
    }

    // Decodes an obfuscated literal with a repeating five-byte XOR key.
    private static String xorDecode(char[] chars) {
        // For index i the key is the (i % 5)-th of 95, 80, 50, 106, 57; for example, index 3 is
        // XORed with 106 and index 8 is also XORed with 106.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
