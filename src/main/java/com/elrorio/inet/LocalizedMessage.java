package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A code message that also carries a message text and a language tag.
 */
public class LocalizedMessage extends CodeMessage {
    private static final String[] strings = new String[] {decode(toChars("")), decode(toChars(""))};
    protected final String message;
    protected final String languageTag;
    public static boolean verbose = false;

    public static BaseResponse readFrom(InputStream in, String charSet) throws IOException {
        // SEQ
        long seq = LongCodec.readSequenceNumber(in);

        // CODE
        BaseResponse resp = new LocalizedMessage(
            LongCodec.readInt(in),
            ByteArrayCodec.readString(in,charSet),
            ByteArrayCodec.readString(in,charSet));

        // SEQ + DATA
        resp.setRequestId(seq);
        return resp;
    }

    public LocalizedMessage(int code, String message, String languageTag) {
        super(code);
        Assert.notNull(message);
        Assert.notNull(languageTag);
        this.message = message;
        this.languageTag = languageTag;
    }

    public String getMessage() {
        return message;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    @Override
    public void writeTo(OutputStream out, String charSet) throws IOException {
        // CODE
        super.writeTo(out,charSet);

        // MESSAGE
        ByteArrayCodec.writeString(message, charSet, out);

        // LANGUAGE
        ByteArrayCodec.writeString(languageTag, charSet, out);
    }

    @Override
    public String toString() {
        boolean v = verbose;
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        sb.append(strings[1]).append(message);
        sb.append(strings[0]).append(languageTag).append("");
        String out = sb.toString();
        if(v){
            AbstractEvent.dispatchDepth++;
        }
        return out;
    }

    private static char[] toChars(String str) {
        char[] ca = str.toCharArray();
        if(ca.length == 1){
            int v = (ca[0]) ^ 99;
            ca[0] = (char)v;
        }
        return ca;
    }

    private static String decode(char[] chars) {
        int len = chars.length;
        for(int i=0; i<len; i++){
            int mask = 0;
            switch(i % 5){
                case 0: mask = 16; break;
                case 1: mask = 43; break;
                case 2: mask = 92; break;
                case 3: mask = 93; break;
                default: mask = 99; break;
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
