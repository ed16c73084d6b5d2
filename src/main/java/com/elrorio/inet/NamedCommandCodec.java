package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * Protocol Codec for the ValidStringCommand class.
 */
public final class NamedCommandCodec implements MessageCodec {
    private static final String[] strings = new String[] {decode(toChars("")), decode(toChars("")), decode(toChars(""))};
    public String getName() { return strings[0]; }
    public Class getMessageClass() { return ValidStringCommand.class; }
    public String getHelp() { return strings[2]; }
    public boolean isFeature() { return false; }

    /**
     * Write the class as a command line
     */
    public void write(BaseRequest evt, OutputStream out) throws IOException {
        ValidStringCommand cmd = (ValidStringCommand)evt;
        ProtocolIO.writeToken(getName(), strings[1], false, false, out);
        ProtocolIO.writeToken(cmd.getValue(), strings[1], false, true, out);
    }

    /**
     * Construct the object from an input stream.
     */
    public BaseRequest read(ServiceContext sc, InputStream in) throws IOException {
        String token = ProtocolIO.readToken(in, false, strings[1]);
        if(!token.equalsIgnoreCase(getName()))
            return null;
        token = ProtocolIO.readToken(in, true, strings[1]);
        return new ValidStringCommand(sc, token);
    }

    private static char[] toChars(String str) {
        char[] ca = str.toCharArray();
        if(ca.length == 1){
            int v = (ca[0]) ^ 77;
            ca[0] = (char)v;
        }
        return ca;
    }

    private static String decode(char[] chars) {
        int len = chars.length;
        for(int i=0; i<len; i++){
            int mask = 0;
            switch(i % 5){
                case 0: mask = 25; break;
                case 1: mask = 97; break;
                case 2: mask = 89; break;
                case 3: mask = 79; break;
                default: mask = 77; break;
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
