package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A message of the SSH client transport: a type number followed by the fields of its subclass.
 * Each subclass reads itself with a static <code>readFrom(InputStream)</code> method and
 * writes itself by overriding {@link #writeTo(OutputStream)}.
 */
public abstract class Message {

    private final int type;

    private long timestamp;

    protected Message(int type) {
        this.type = type;
    }

    /**
     * Reads the fields of a message of the given class (the type number already read).
     */
    public static Message read(InputStream in, Class messageClass) throws IOException {
        try {
            Method method = messageClass.getMethod("readFrom", new Class[]{InputStream.class});
            return (Message) method.invoke(null, new Object[]{in});
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw new IOException(String.valueOf(e.getCause()));
        } catch (NoSuchMethodException e) {
            throw new IOException(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new IOException(e.getMessage());
        }
    }

    public int getType() {
        return type;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void writeTo(OutputStream out) throws IOException {
        UnsignedByte.writeByte(type, out);
    }
}
