package com.elrorio.inet.message;

import com.elrorio.inet.LongCodec;
import com.elrorio.inet.UnsignedByte;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

/**
 * Base of the SFTP packets: a type code and a request id.
 * Each packet class reads itself with a static <code>readFrom(InputStream, String)</code>.
 */
public abstract class BaseResponse {

    protected final int code;

    private long requestId;

    protected BaseResponse(int code) {
        this.code = code;
    }

    /**
     * Reads a packet of the given class, whose type code was read.
     */
    public static BaseResponse read(InputStream in, Class clazz, String charset) throws IOException {
        Assert.notNull(clazz);
        try {
            return (BaseResponse) clazz.getMethod("readFrom", new Class[]{InputStream.class, String.class})
                    .invoke(null, new Object[]{in, charset});
        } catch (InvocationTargetException e) {
            Throwable cause = e.getTargetException();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }
            throw new InetException(cause.getMessage(), e);
        } catch (Exception e) {
            throw new InetException(e.getMessage(), e);
        }
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    /**
     * Gives the packet the request id it is sent with.
     */
    public void prepare(long requestId) {
        setRequestId(requestId);
    }

    public void writeTo(OutputStream out, String charset) throws IOException {
        UnsignedByte.writeUnsignedByte(code, out);
        LongCodec.write(requestId, out);
    }
}
