/*
 * Assembler for HelloMsg under message type 1. HelloMsg has no body, so store writes nothing after
 * checking the message's exact class. restore reads nothing from the stream and rebuilds the
 * message from the context and the id that MessageChannel has already parsed.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HelloMsgAssembler implements ManagerMsgAssembler {

    private static final String typeMismatchMessage = xorDecode(toXorChars(""));

    public int getMessageType() {
        return 1;
    }

    public Class getMessageClass() {
        return HelloMsg.class;
    }

    public void store(ManagerMsg managerMsg, OutputStream out) throws IOException {
        // Compares exact classes, so a subclass of HelloMsg would not pass; nothing is written to
        // out either way.
        Assert.areEqual(getMessageClass(), managerMsg.getClass(), typeMismatchMessage);
    }

    public ManagerMsg restore(ConnectionContext context, long msgId, InputStream in) throws IOException {
        // The stream is left untouched because the frame for this message carries only the type
        // and the id.
        return HelloMsg.createIncoming(context, msgId);
    }

    // Decodes an obfuscated string literal.
    private static String xorDecode(char[] chars){
        // XORs each char with a key picked by its index mod 5, then interns the result.
        int i = 0;
        int len = chars.length;
        while(i < len){
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] ^= key;
            i++;
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1){
            chars[0] ^= ' ';
        }
        return chars;
    }
}
