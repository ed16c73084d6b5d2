package com.elrorio.inet;

import com.elrorio.util.Buffer;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolIO {
    public static final char SPACE = ' ';
    public static final char QUOTE = '"';

    public static String readToken(InputStream in, boolean includeSpaces, String charSet) throws IOException {
        Buffer buf = new Buffer(10);

        int c = in.read();
        while(c == SPACE) //eat leading spaces
            c = in.read();
        if(c == -1)
            return null;
        buf.append((byte)c);

        c = in.read();
        while(c != -1 && (includeSpaces || c != SPACE)){
            buf.append((byte)c);
            c = in.read();
        }

        return buf.getLength()>0 ? StringTools.decode(buf.getBuffer(), 0, buf.getLength(), charSet) : null;
    }

    public static String readQuotedToken(InputStream in, String charSet) throws IOException {
        Buffer buf = new Buffer(10);

        int c = in.read();
        while(c == SPACE) //eat leading spaces
            c = in.read();
        if(c == -1)
            return null;

        boolean quoted = (c == QUOTE);

        if(!quoted)
            buf.append((byte)c);

        c = in.read();
        while(c != -1 && ((!quoted && c != SPACE) || (quoted && c != QUOTE))){
            buf.append((byte)c);
            c = in.read();
        }

        return buf.getLength()>0 ? StringTools.decode(buf.getBuffer(), 0, buf.getLength(), charSet) : null;
    }

    public static void writeToken(String token, String charSet, boolean addQuotedTokens, boolean writeSpaceFirst, OutputStream out) throws IOException {
        if(!StringTools.isValidString(token))
            return;

        if(writeSpaceFirst)
            out.write(SPACE);

        byte[] bytes = StringTools.encode(token, charSet);
        if(addQuotedTokens && token.indexOf(SPACE)!=-1){
            out.write(QUOTE);
            out.write(bytes);
            out.write(QUOTE);
        }else
            out.write(bytes);
    }

    private ProtocolIO() {}
}
