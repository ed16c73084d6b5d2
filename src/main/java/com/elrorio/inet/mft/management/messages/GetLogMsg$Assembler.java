/*
 * Encodes and decodes log requests of message type 70, whose payload is a domain name string
 * followed by a line count. store writes the string through ByteArrayCodec under domainLabel and
 * then writes the count widened to long through LongCodec. restore reads the two values back in
 * that same order and narrows the long to int. The GetLogMsg constructor then asserts both values.
 * domainLabel is decoded once when the class initializes.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.LongCodec;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetLogMsg$Assembler implements ManagerMsgAssembler {

    private static final String domainLabel = decode(prepareChars(""));

    public int getMessageType() {
        return 70;
    }

    public Class getMessageClass() {
        return GetLogMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        // The cast is unchecked, so passing any other ManagerMsg type throws ClassCastException
        // before anything reaches out.
        GetLogMsg logMsg = (GetLogMsg) msg;
        ByteArrayCodec.writeString(logMsg.getDomainName(), domainLabel, out);
        LongCodec.writeLong((long) logMsg.getLines(), out);
    }

    public ManagerMsg restore(ConnectionContext server, long id, InputStream in) throws IOException {
        // Reads must follow the order store wrote: the string first, then the long; swapping them
        // would misread the stream.
        String domainName = ByteArrayCodec.readString(in, domainLabel);
        // The narrowing cast keeps only the low 32 bits, so 4294967297 comes back as 1; the result
        // then meets GetLogMsg's lines >= 0 assertion.
        int lines = (int) LongCodec.readLong(in);
        return new GetLogMsg(server, id, domainName, lines);
    }

    // Strings are stored XOR-masked and unmasked when the class loads.
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a single-character array is changed here; all other lengths pass through
            // untouched.
            chars[0] ^= 4;
        }
        return chars;
    }

    /**
     * Each char is XORed with a key selected by index mod 5, so index 5 reuses index 0's key 91.
     * The decoded text is then interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
