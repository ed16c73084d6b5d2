/*
 * Manager message with no parameters. It is built either from an id already read off the wire
 * (createIncoming) or from a fresh id obtained by firing a GetIdRequest on the context
 * (createOutgoing). Its name comes from a constant decoded once at class load, and its parameter
 * string is always empty.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.event.EventHandler;

public class HelloMsg extends ManagerMsg {

    /**
     * Decoded once when the class loads and returned by getName for every instance.
     */
    private static final String name = xorDecode(toXorChars(""));

    public static HelloMsg createIncoming(ConnectionContext context, long id) {
        return new HelloMsg(context, id);
    }

    /**
     * Needs a GetIdRequest handler on the context to supply the id; see ManagerMsg.getId.
     */
    public static HelloMsg createOutgoing(ConnectionContext context) {
        long id = getId(context);
        return new HelloMsg(context, id);
    }

    public HelloMsg(ConnectionContext context, long id) {
        super(context, id);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getParametersString() {
        return "";
    }

    @Override
    protected void accept(EventHandler h) {
    }

    // Decodes an obfuscated string literal.
    private static String xorDecode(char[] chars){
        // Each char is XORed with one of five keys chosen by its index mod 5, so indexes 0 and 5
        // share a key; the result is interned.
        int i = 0;
        int len = chars.length;
        while(i < len){
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] ^= key;
            i++;
        }
        return new String(chars).intern();
    }

    /**
     * A one-char input gets an extra XOR here before xorDecode applies its own key; other lengths
     * pass through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 0x4;
        }
        return chars;
    }
}
