/*
 * Message carrying only its id, with two dispatch routes. accept with a ManagerMsg$MessageHandler
 * passes it on together with the MessageChannel, and accept with an EventHandler delivers it to
 * OkMsg$Handler listeners. Its name and the prefix of its parameter string come from labels
 * decoded at class load.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.event.EventHandler;

public class OkMsg extends ManagerMsg {

    private static final String[] labels = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public OkMsg(ConnectionContext context, long id) {
        super(context, id);
    }

    /**
     * The handler must implement OkMsg$OKMessageHandler, or the cast throws ClassCastException.
     */
    @Override
    public void accept(ManagerMsg$MessageHandler messageHandler, MessageChannel channel) throws Exception {
        ((OkMsg$OKMessageHandler)messageHandler).handle(this, channel);
    }

    @Override
    public String getName() {
        return labels[1];
    }

    @Override
    public String getParametersString() {
        // For id 7 this returns labels[0] followed by 7.
        return labels[0] + id;
    }

    @Override
    protected void accept(EventHandler h) {
        ((OkMsg$Handler)h).handle(this);
    }

    // Decodes an obfuscated string literal.
    private static String xorDecode(char[] chars){
        // XORs each char with a key picked by index mod 5, then interns the string.
        int i = 0;
        int len = chars.length;
        while(i < len){
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 63;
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
            chars[0] ^= 0x3f;
        }
        return chars;
    }

}
