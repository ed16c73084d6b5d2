/*
 * Text codec for TextEvent. write emits the codec's name token and then the event's text. read
 * checks the name, ignoring case, then reads the text and wraps it in a TextEvent. labels[1] is
 * the token argument to every ProtocolIO call, labels[0] is the name and labels[2] is the help
 * text. isFeature reports true.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringSerializer implements MessageCodec {

    private static final String[] labels = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };
    
    public String getName() {
        return StringSerializer.labels[0];
    }
    public Class getMessageClass() {
        return TextEvent.class;
    }
    public String getHelp() {
        return StringSerializer.labels[2];
    }    
    public boolean isFeature() {
        return true;
    }      
    public void write(BaseRequest message, OutputStream out) throws IOException {
        TextEvent se = (TextEvent)message;
        ProtocolIO.writeToken(getName(), StringSerializer.labels[1], false, false, out);
        // This call differs from the name write only in its last flag, which is true here.
        ProtocolIO.writeToken(se.getText(), StringSerializer.labels[1], false, true, out);
    }
    public BaseRequest read(ServiceContext context, InputStream in) throws IOException {
        String tk = ProtocolIO.readToken(in, false, StringSerializer.labels[1]);
        // A mismatch returns null instead of throwing, and the text token is then left unread.
        if (!tk.equalsIgnoreCase(getName())) {
            return null;
        }
        // The text token is read with true as the second argument, while the name token was read
        // with false.
        tk = ProtocolIO.readToken(in, true, StringSerializer.labels[1]);
        return new TextEvent(context, tk);
    }
    /**
     * A single-character input gets an extra XOR with '!' before decodeString runs. Longer inputs
     * pass through unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] ^= '!';
        return cs;
    }
    // Reverses the XOR masking applied to constant strings.
    private static String decodeString(char[] cs) {
        // Works in place: each character is XORed with one of five key values, chosen by its index
        // modulo five, and the result is interned.
        int m = cs.length;
        char[] cs2 = cs;
        for (int i = 0; m > i; i++) {
            char[] cs3 = cs2;
            int n = i;
            char c = cs3[n];
            int n2;
            switch (i % 5) {
            case 0: 
                n2 = 80;
                break;
            case 1: 
                n2 = 48;
                break;
            case 2: 
                n2 = 50;
                break;
            case 3: 
                n2 = 88;
                break;
            default: 
                n2 = 33;
            }
            cs3[n] = (char)(c ^ n2);
        }
        return new String(cs2).intern();
    }
}
