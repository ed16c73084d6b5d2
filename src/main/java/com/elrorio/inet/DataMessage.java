package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A message carrying a copy of a block of data.
 */
public class DataMessage extends BaseResponse {
    private static final String strings = decode(toChars(""));
    public static final int TYPE_ID = 103;
    private final byte[] data;

    /**
     * Read a DataMessage from the stream.
     */
    public static BaseResponse readFrom(InputStream in, String charSet) throws IOException {
        // SEQ
        long seq = LongCodec.readSequenceNumber(in);

        // PAYLOAD
        byte[] payload = ByteArrayCodec.readBytes(in);

        // SEQ + PAYLOAD
        return new DataMessage(seq, payload);
    }

    private DataMessage(long sequence, byte[] data){
        this(data);
        setRequestId(sequence);
    }

    public DataMessage(byte[] data) {
        this(data, 0, data.length);
    }

    public DataMessage(byte[] data, int offset, int length) {
        super(TYPE_ID);
        this.data = new byte[length];
        System.arraycopy(data, offset, this.data, 0, this.data.length);
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream out, String charSet) throws IOException {
        super.writeTo(out,charSet);
        ByteArrayCodec.writeBytes(data, out);
    }

    @Override
    public String toString() {
        return strings;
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
                case 0: mask = 113; break;
                case 1: mask = 19; break;
                case 2: mask = 89; break;
                case 3: mask = 21; break;
                default: mask = 99; break;
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
