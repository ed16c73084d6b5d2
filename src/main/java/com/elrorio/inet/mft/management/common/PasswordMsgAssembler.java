/*
 * Serializes PasswordMsg under message type code 2. store writes the password string through
 * ByteArrayCodec, and restore reads one string back the same way and builds a PasswordMsg with the
 * given context and id. Both directions pass the same encodingKey, built at class load by XOR
 * decoding, so changing it affects both.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ConnectionContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PasswordMsgAssembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 2;
    }

    public Class getMessageClass() {
        return PasswordMsg.class;
    }

    public void store(ManagerMsg message, OutputStream os) throws IOException {
        // The cast throws ClassCastException for any message that is not a PasswordMsg.
        ByteArrayCodec.writeString(((PasswordMsg)message).getPassword(), encodingKey, os);
    }

    public ManagerMsg restore(ConnectionContext context, long id, InputStream is) throws IOException {
        String password = ByteArrayCodec.readString(is, encodingKey);

        // A null password here would be refused by the PasswordMsg constructor's notNull check.
        return new PasswordMsg(context, id, password);
    }

    // must be initialized before the encoded strings below
    private static final char[] encryptionKeys = {
            0x25, 0x3F, 0x52, 0x1B, 0x4B,
    };

    /**
     * Must come after encryptionKeys, since static fields initialize in textual order and
     * xorDecode indexes that array.
     */
    private static final String encodingKey = xorDecode(toXoredChars(""));

    //
    // xor stuff
    //
    private static char[] toXoredChars(String msg) {
        char[] chars = msg.toCharArray();
        if (chars.length == 1)
            chars[0]^= 0x4B;

        return chars;
    }

    private static String xorDecode(char[] bytes) {
        char[] temp = new char[bytes.length];
        // Each char is XOR-ed with encryptionKeys[i % 5], so the key cycles and index 5 uses the
        // first entry again.
        for (int i = 0; i < temp.length; i++)
            temp[i] = (char)(bytes[i] ^ encryptionKey(i % 5));

        return new String(temp).intern();
    }

    private static char encryptionKey(int index) {
        return encryptionKeys[index];
    }
}
