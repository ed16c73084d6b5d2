/*
 * Message with type 5 that carries one service name. It has two paired encodings.
 * readFrom(InputStream) and writeTo(OutputStream) handle the name as bytes converted with the
 * labels[0] charset. readFrom(DataReader2) and writeTo(Config) use the reader's and writer's own
 * string methods, and writeTo(Config) writes the type byte itself.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Config;
import com.elrorio.inet.session.DataReader2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ServiceRequest extends Message {

    public final static int MESSAGE_ID = 5;

    private final String serviceName;
    private static final String[] labels = {fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))};

    public static ServiceRequest readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        String serviceName =
            new String(ByteArrayCodec.readBytes(in), labels[0]);
        return new ServiceRequest(serviceName);
    }

    public static Message readFrom(DataReader2 reader) throws IOException {
        Assert.notNull(reader);
        // Reads only the name, not the type byte that writeTo(Config) emits.
        String serviceName = reader.readString();
        return new ServiceRequest(serviceName);
    }

    public ServiceRequest(String serviceName) {
        super(MESSAGE_ID);
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void writeTo(OutputStream out) throws IOException {
        // Unlike writeTo(Config), the type is written by Message.writeTo rather than here.
        super.writeTo(out);
        ByteArrayCodec.writeBytes(serviceName.getBytes(labels[0]), out);
    }

    public void writeTo(Config config) throws IOException {
        config.writeByte(getType());
        config.writeString(serviceName);
    }

    public String toString() {
        return labels[1] + serviceName;
    }

    private static char[] toXorChars(final String value) {
        final char[] result = value.toCharArray();
        if (result.length == 1) result[0] ^= 32;
        return result;
    }

    // Unmasks a string constant with a rotating XOR key.
    private static String fromXorChars(final char[] string) {
        final char[] buffer = string;
        for (int i = 0, length; (length = string.length) > i; ++i) {
            // The key cycles every five positions: 45, 97, 117, 53, 32.
            buffer[i] ^= (i % 5) == 0 ? 45 : (i % 5) == 1 ? 97 : (i % 5) == 2 ? 117 : (i % 5) == 3 ? 53 : 32;
        }
        return new String(buffer).intern();
    }

}
