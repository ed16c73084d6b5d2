/*
 * Message with type code 6 that carries a single service name, with two ways to read and two ways
 * to write it. The InputStream/OutputStream pair uses ByteArrayCodec and the charset named by
 * strings[1]. The DataReader2/Config pair reads and writes the string directly, and the Config
 * writer also writes the type byte itself. If either reader gets an IOException, it returns a
 * ServiceName built from "" instead of throwing.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Config;
import com.elrorio.inet.session.DataReader2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ServiceName extends Message {
    /**
     * The constructor passes the literal 6, so it must stay equal to this constant.
     */
    public static final int TYPE_CODE = 6;

    private final String serviceName;
    private static final String[] strings = new String[]{
            decryptString(toXorChars("")),
            decryptString(toXorChars(""))};

    public static ServiceName readFrom(InputStream inputStream) {
        Assert.notNull(inputStream);
        try {
            // The name is decoded with the charset named by strings[1], the same one
            // writeTo(OutputStream) uses to encode it.
            String string = new String(ByteArrayCodec.readBytes(inputStream), strings[1]);
            return new ServiceName(string);
        }
        catch (IOException iOException) {
            return new ServiceName("");
        }
    }

    public static Message readFrom(DataReader2 dataReader2) {
        Assert.notNull(dataReader2);
        try {
            String string = dataReader2.readString();
            return new ServiceName(string);
        }
        catch (IOException iOException) {
            return new ServiceName("");
        }
    }

    public ServiceName(String string) {
        super(6);
        // A null name is rejected; the readers never pass null, because they fall back to "".
        Assert.notNull(string);
        this.serviceName = string;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        ByteArrayCodec.writeBytes(this.serviceName.getBytes(strings[1]), outputStream);
    }

    /**
     * Unlike writeTo(OutputStream), this writes the type byte from getType itself and then the
     * string, so it matches readFrom(DataReader2) only once the reader has consumed that byte.
     */
    public void writeTo(Config config) throws IOException {
        config.writeByte(getType());
        config.writeString(this.serviceName);
    }

    @Override
    public String toString() {
        // The text is the label constant strings[0] followed by the name.
        return strings[0] + this.serviceName;
    }

    /**
     * Only an input one char long is changed, by XOR with 82.
     */
    private static char[] toXorChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) {
            cArray[0] = (char) (cArray[0] ^ 82);
        }
        return cArray;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decryptString(char[] cArray) {
        // Overwrites the array in place and then interns the result.
        int n = 0;
        int n2 = cArray.length;
        while (n2 > n) {
            cArray[n] = (char) (cArray[n] ^ (n % 5 != 0 ? (n % 5 != 1 ? (n % 5 != 2 ? (n % 5 != 3 ? 82 : 127) : 20) : 51) : 57));
            ++n;
        }
        return new String(cArray).intern();
    }
}
