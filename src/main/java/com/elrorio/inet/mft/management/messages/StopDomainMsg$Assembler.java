/*
 * Encodes a StopDomainMsg as just its domain name, written by ByteArrayCodec.write and read back
 * by readString. Both calls get the same key field, built once at class load through toChars and
 * decode, so store and restore stay in step.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StopDomainMsg$Assembler implements ManagerMsgAssembler {

    private static final String key = decode(toChars(""));

    public int getMessageType() {
        return 111;
    }

    public Class getMessageClass() {
        return StopDomainMsg.class;
    }

    public void store(ManagerMsg message, OutputStream outputStream) throws IOException {
        // Casts without a check, so any other message class throws ClassCastException.
        ByteArrayCodec.write(((StopDomainMsg)message).getDomainName(), key, outputStream);
    }

    public ManagerMsg restore(ConnectionContext context, long messageId, InputStream inputStream) throws IOException {
        // Reads exactly what store writes, so the restored message takes its context and id from
        // the caller and only the name from the stream.
        String domainName = ByteArrayCodec.readString(inputStream, key);
        return new StopDomainMsg(context, messageId, domainName);
    }

    // Obfuscated string constants are decoded with a repeating XOR mask.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x69;
        }
        return chars;
    }

    /**
     * XORs each char in place with the mask for its index modulo 5, so index 4 and index 9 both
     * use 105.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 6;
                    break;
                case 1:
                    mask = 69;
                    break;
                case 2:
                    mask = 100;
                    break;
                case 3:
                    mask = 109;
                    break;
                default:
                    mask = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
