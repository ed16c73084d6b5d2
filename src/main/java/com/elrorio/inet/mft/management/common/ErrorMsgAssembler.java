/*
 * Converts ErrorMsg to and from a byte stream as two strings, the code first and then the text,
 * both written with ByteArrayCodec under one shared codec parameter. restore reads them back in
 * the same order. The id and the connection are not part of this payload; the caller supplies
 * them. Registered under type number 4.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ConnectionContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ErrorMsgAssembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 4;
    }

    public Class getMessageClass() {
        return ErrorMsg.class;
    }

    /**
     * Neither string is null here, because ErrorMsg requires a code and turns a null text into an
     * empty string.
     */
    public void store(ManagerMsg msg, OutputStream stream) throws IOException {
        ErrorMsg error = (ErrorMsg) msg;
        ByteArrayCodec.writeString(error.getCode(), codecParameter, stream);
        ByteArrayCodec.writeString(error.getMessage(), codecParameter, stream);
    }

    /**
     * Must read in the same order store writes; swapping the two reads would exchange code and
     * text.
     */
    public ManagerMsg restore(ConnectionContext connection, long id, InputStream stream) throws IOException {
        String code = ByteArrayCodec.readString(stream, codecParameter);
        String message = ByteArrayCodec.readString(stream, codecParameter);
        return new ErrorMsg(connection, id, code, message);
    }

    private static final String codecParameter = fromXorChars(toXorChars(""));
    /**
     * Returns the characters of s; only a one-character string has its character XORed first.
     */
    private static char[] toXorChars(String s){
        char[] data = s.toCharArray();
        if (data.length == 1) {
            data[0] = (char) (data[0] ^ 97);
        }
        return data;
    }
    /**
     * XORs each character in place with a key chosen by its index modulo 5, and returns the
     * interned result.
     */
    private static String fromXorChars(char[] data){
        for (int i = 0, dataLength = data.length; i < dataLength; i++) {
            char c = data[i];
            int key;
            switch (i % 5) {
                case 0 :
                    key = 86;
                    break;
                case 1 :
                    key = 34;
                    break;
                case 2 :
                    key = 14;
                    break;
                case 3 :
                    key = 37;
                    break;
                default:
                    key = 97;
                    break;
            }
            data[i] = (char) (c ^ key);
        }
        return new String(data).intern();
    }

}
