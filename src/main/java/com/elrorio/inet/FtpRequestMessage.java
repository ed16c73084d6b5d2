package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SSH_MSG_USERAUTH_REQUEST: user name, service, method and the method-specific data.
 */
public class FtpRequestMessage extends Message {
    public static final int TYPE_CODE = 50;
    private static final String CHARSET = "UTF-8";

    private final String user;
    private final String service;
    private final String method;
    private final byte[] data;

    public FtpRequestMessage(String user, String service, String method, byte[] data) {
        super(TYPE_CODE);
        Assert.notNull(user);
        Assert.notNull(service);
        Assert.notNull(method);
        Assert.notNull(data);
        this.user = user;
        this.service = service;
        this.method = method;
        this.data = data;
    }

    public String getUser() {
        return user;
    }

    public String getService() {
        return service;
    }

    public String getMethod() {
        return method;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        ByteArrayCodec.writeBytes(user.getBytes(CHARSET), out);
        ByteArrayCodec.writeBytes(service.getBytes(CHARSET), out);
        ByteArrayCodec.writeBytes(method.getBytes(CHARSET), out);
        out.write(data);
    }

    public String toString() {
        return user + " " + service + " " + method;
    }
}
