/*
 * Encodes and decodes report requests of message type 100, whose only payload is a domain name
 * string. store casts to GetReportsMsg and writes the name through ByteArrayCodec labelled with
 * domainLabel. restore reads the name back with the same label and constructs GetReportsMsg, whose
 * constructor asserts that the name is non-null. domainLabel is decoded once during class
 * initialization.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetReportsMsg$Assembler implements ManagerMsgAssembler {

    private static final String domainLabel = decode(prepareChars(""));

    public int getMessageType() {
        return 100;
    }

    public Class getMessageClass() {
        return GetReportsMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        // Unlike the payload-free assemblers, there is no class assertion here; a message of
        // another type throws ClassCastException from the cast.
        ByteArrayCodec.writeString(((GetReportsMsg) msg).getDomainName(), domainLabel, out);
    }

    public ManagerMsg restore(ConnectionContext server, long id, InputStream in) throws IOException {
        // The same domainLabel is used on both sides, so store and restore must keep passing the
        // identical label.
        String domainName = ByteArrayCodec.readString(in, domainLabel);
        return new GetReportsMsg(server, id, domainName);
    }

    // Strings are stored XOR-masked and unmasked when the class loads.
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only arrays of length one get this extra XOR.
            chars[0] ^= 0x6c;
        }
        return chars;
    }

    /**
     * XORs each char with one of five keys picked by index mod 5 (index 4 uses 108) and returns
     * the interned string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
