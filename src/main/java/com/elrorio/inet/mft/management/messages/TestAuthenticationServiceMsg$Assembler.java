/*
 * Serializes and rebuilds TestAuthenticationServiceMsg as message type 120. store writes three
 * items in order: the service descriptor as an XML byte block through XmlObjectAssembler, then the
 * login, then the password, each string through ByteArrayCodec with the shared tag. restore reads
 * the same three items in the same order and builds the message with the caller's context and id.
 * Write order and read order must stay identical, because each read starts where the previous one
 * stopped in the stream.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestAuthenticationServiceMsg$Assembler implements ManagerMsgAssembler {

    /**
     * Computed once at class load by prepareChars then decodeString; the same value is passed to
     * both writeString and readString, so writer and reader agree on it.
     */
    private static final String tag = decodeString(prepareChars(""));

    public int getMessageType() {
        // Differs from the codes returned by the other assemblers here (121, 122, 123 and 11).
        return 120;
    }

    public Class getMessageClass() {
        return TestAuthenticationServiceMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream raw) throws IOException {
        TestAuthenticationServiceMsg authMsg = (TestAuthenticationServiceMsg)msg;
        // The descriptor goes first because restore casts the first block it reads back to
        // ServiceDescriptor.
        XmlObjectAssembler.store(authMsg.getDescriptor(), raw);
        ByteArrayCodec.writeString(authMsg.getLogin(), tag, raw);
        ByteArrayCodec.writeString(authMsg.getPassword(), tag, raw);
    }

    public ManagerMsg restore(ConnectionContext context, long id, InputStream raw) throws IOException {
        ServiceDescriptor descriptor = (ServiceDescriptor)XmlObjectAssembler.restore(raw);
        // Login is read before password, mirroring store; swapping either side would silently
        // exchange the two values.
        String login = ByteArrayCodec.readString(raw, tag);
        String password = ByteArrayCodec.readString(raw, tag);
        return new TestAuthenticationServiceMsg(context, id, descriptor, login, password);
    }

    // single-character strings get an extra XOR before decoding
	private static char[] prepareChars(String x) {
        char[] c = x.toCharArray();
        if (c.length == 1) {
            // For a one-character input, this XOR with 87 and the XOR with 39 that decodeString
            // applies at index 0 combine to a net key of 87 ^ 39 = 112.
            c[0] = (char)(c[0] ^ 87);
        }
        return c;
    }

    // XORs each character with a key cycling through five values
    private static String decodeString(char[] chars) {
        int sz = chars.length;
        char k;
        for (int i = 0; sz > i; i++) {
            k = chars[i];
            // The key depends on position: index 6 gives 6 % 5 = 1 and XOR with 127. Each result
            // is written back into the passed array, so the input array is overwritten.
            switch (i % 5) {
                case 0 : k = (char)(k ^ 39); break;
                case 1 : k = (char)(k ^ 127); break;
                case 2 : k = (char)(k ^ 60); break;
                case 3 : k = (char)(k ^ 111); break;
                default: k = (char)(k ^ 87);
            }
            chars[i] = k;
        }
        // intern() returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }
}
