/*
 * Encodes and decodes StringParamEvent2 messages for the command layer. write sends two tokens
 * through ProtocolIO, first the codec name and then the event's value, both using strings[0]. read
 * expects the same two tokens in the same order. read returns null when the first token does not
 * match getName, ignoring case.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MessageSerializer2 implements MessageCodec {
    private static final String[] strings;

    public String getName() {
        return strings[1];
    }

    public Class getMessageClass() {
        return StringParamEvent2.class;
    }

    public String getHelp() {
        return strings[2];
    }

    public boolean isFeature() {
        return true;
    }

    public void write(BaseRequest message, OutputStream os) throws IOException {
        StringParamEvent2 p = (StringParamEvent2)message;
        // The only difference between the two write calls is the last flag: false for the name
        // token and true for the value token.
        ProtocolIO.writeToken(getName(), strings[0], false, false, os);
        ProtocolIO.writeToken(p.getValue(), strings[0], false, true, os);
    }

    public BaseRequest read(ServiceContext context, InputStream is) throws IOException {
        String cmd = ProtocolIO.readToken(is, false, strings[0]);
        // By the time null is returned, the command token has already been read from the stream
        // and is not pushed back.
        if (!cmd.equalsIgnoreCase(getName()))
            return null;

        // The value is read with the boolean true, unlike the command token, which mirrors the
        // true flag used when writing the value.
        String value = ProtocolIO.readToken(is, true, strings[0]);
        return new StringParamEvent2(context, value);
    }

    private static char[] stringToChars(String text) {
        char[] arr = text.toCharArray();
        if( arr.length == 1 ) {
            arr[0] = (char)(arr[0]^85);
        }
        return arr;
    }

    /**
     * Each character is XORed with a key chosen by its index mod 5, and the result is interned.
     */
    private static String decodeString(char[] arr) {
        for(int i=0, len=arr.length; i<len; i++) {
            int c = arr[i];
            switch(i%5) {
                case 0 : c ^= 122; break; 
                case 1 : c ^= 108; break; 
                case 2 : c ^= 20; break; 
                case 3 : c ^= 67; break; 
                default : c ^= 85;
            }
            arr[i] = (char)c;
        }
        return new String(arr).intern();
    }

    static {
        String[] arr = new String[3];
        arr[0] = decodeString(stringToChars(""));
        arr[1] = decodeString(stringToChars(""));
        arr[2] = decodeString(stringToChars(""));
        strings = arr;
    }
}
