/*
 * Text codec for CommandEvent. write emits the codec's name token, then the event's address and
 * port as encoded by EndpointCodec. read expects those same two tokens back, in that order, and
 * rebuilds the event with EndpointCodec.decode. labels[0] is the token argument to every
 * ProtocolIO call, labels[1] is the help text and labels[2] is the name. isFeature reports false.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EncodedSerializer implements MessageCodec {
    
    private static final String[] labels = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };
    
    public String getName() {
        return EncodedSerializer.labels[2];
    }
    public Class getMessageClass() {
        return CommandEvent.class;
    }
    public String getHelp() {
        return EncodedSerializer.labels[1];
    }
    public boolean isFeature() {
        return false;
    }
    
    public void write(BaseRequest message, OutputStream out) throws IOException {
        CommandEvent se = (CommandEvent)message;
        ProtocolIO.writeToken(getName(), EncodedSerializer.labels[0], false, false, out);
        // This call differs from the name write only in its last flag, which is true here.
        ProtocolIO.writeToken(EndpointCodec.encode(se.getCommand()), EncodedSerializer.labels[0], false, true, out);
    }
    public BaseRequest read(ServiceContext context, InputStream in) throws IOException {
        String tk = ProtocolIO.readToken(in, false, EncodedSerializer.labels[0]);
        // The name is compared ignoring case. A mismatch returns null instead of throwing, and the
        // address token is then left unread.
        if (!tk.equalsIgnoreCase(getName())) {
            return null;
        }
        // The address token is read with true as the second argument, while the name token was
        // read with false.
        AddressPort ap = EndpointCodec.decode(ProtocolIO.readToken(in, true, EncodedSerializer.labels[0]));
        return new CommandEvent(context, ap);
    }
    /**
     * A single-character input gets an extra XOR with 'g' before decodeString runs. Longer inputs
     * pass through unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] ^= '\u0067';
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
                n2 = 64;
                break;
            case 1: 
                n2 = 112;
                break;
            case 2: 
                n2 = 124;
                break;
            case 3: 
                n2 = 39;
                break;
            default: 
                n2 = 103;
            }
            cs3[n] = (char)(c ^ n2);
        }
        return new String(cs2).intern();
    }
}
