/*
 * Writes and reads a LogMsg as message type 71, whose whole body is its single log string. store
 * casts the message and writes getLog() through ByteArrayCodec.writeString. restore reads one
 * string with the same static argument and builds a new LogMsg from it, using the given context
 * and id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LogMsg$Assembler implements ManagerMsgAssembler {
    /**
     * Shared by writeString and readString, so both directions pass the same value.
     */
    private static final String logAssemblerString = xorDecode(toXorChars(""));

    public int getMessageType() {
        return 71;
    }

    public Class getMessageClass() {
        return LogMsg.class;
    }

    public void store(ManagerMsg message, OutputStream output) throws IOException {
        ByteArrayCodec.writeString(((LogMsg) message).getLog(), logAssemblerString, output);
    }

    public ManagerMsg restore(ConnectionContext context, long messageId, InputStream input) throws IOException {
        String log = ByteArrayCodec.readString(input, logAssemblerString);
        return new LogMsg(context, messageId, log);
    }

    // Prepares an obfuscated literal for decoding; short inputs get an extra XOR on the first char.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-char input is XORed here with 0x13 (19); input of any other length passes
            // through unchanged.
            chars[0] ^= 0x13;
        }
        return chars;
    }

    // Decodes an obfuscated literal with a repeating five-byte XOR key.
    private static String xorDecode(char[] chars) {
        // For index i the key is the (i % 5)-th of 44, 108, 88, 39, 19; for example, index 1 is
        // XORed with 108.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
