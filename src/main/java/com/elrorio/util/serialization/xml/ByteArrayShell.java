/*
 * Holds a byte array and converts it to and from Base64 text through Base64Format, which gives the
 * XML encoder a string form of binary data. The array is kept by reference and never copied, so
 * both sides share later changes.
 */
package com.elrorio.util.serialization.xml;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;

public class ByteArrayShell {

    private byte[] data;

    public ByteArrayShell(byte[] data) {
        Assert.notNull(data);

        this.data = data;
    }

    public ByteArrayShell(String data) {
        this(Base64Format.parseData(data));
    }

    public ByteArrayShell() {
        this(new byte[0]);
    }

    public byte[] toByteArray() {
        return data;
    }

    @Override
    public String toString() {
        return Base64Format.formatData(data);
    }
}
