/*
 * Serializes and deserializes OkMsg under message type code 3 with no payload. store only checks
 * that it was handed an OkMsg and writes nothing to the stream. restore builds the message from
 * the context and id alone and reads nothing from the stream. The error text for the class check
 * is built at class load by XOR-ing each char with a five-entry key table.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OkMsgAssembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 3;
    }

    public Class getMessageClass() {
        return OkMsg.class;
    }

    public void store(ManagerMsg message, OutputStream os) throws IOException {
        // The comparison is on exact Class objects, so a subclass of OkMsg would not match; os is
        // left untouched either way.
        Assert.areEqual(getMessageClass(), message.getClass(), typeMismatchMessage);
    }

    public ManagerMsg restore(ConnectionContext context, long id, InputStream is) throws IOException {
        return new OkMsg(context, id);
    }

    // must be initialized before the encoded strings below
    private static final char[] encryptionKeys = {
            0x77, 0x5E, 0x64, 0x4B, 0x0E,
    };

    /**
     * Declared after encryptionKeys because static fields initialize in textual order; placed
     * earlier, xorDecode would read a still-null key array for any non-empty input.
     */
    private static final String typeMismatchMessage = xorDecode(toXoredChars(""));

    //
    // xor stuff
    //
    private static char[] toXoredChars(String msg) {
        char[] chars = msg.toCharArray();
        if (chars.length == 1)
            chars[0]^= 0x0E;

        return chars;
    }

    private static String xorDecode(char[] bytes) {
        char[] temp = new char[bytes.length];
        for (int i = 0; i < temp.length; i++)
            temp[i] = (char)(bytes[i] ^ encryptionKey(i % 5));

        return new String(temp).intern();
    }

    private static char encryptionKey(int index) {
        return encryptionKeys[index];
    }
}
