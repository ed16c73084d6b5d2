package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.ByteArrayOutputStream;

public final class PacketBuilder {

    private final ServiceContext connection;
    private long sequenceNumber;
    private final byte[] keyBytes;
    private final byte[] valueBytes;
    private static final String[] errorMessages = {xor(toChars("")), xor(toChars("")), xor(toChars(""))};

    public PacketBuilder(ServiceContext connection, byte[] keyBytes, byte[] valueBytes) {
        Assert.notNull(connection);
        this.connection = connection;
        Assert.notNull(keyBytes);
        this.keyBytes = keyBytes;
        Assert.notNull(valueBytes);
        this.valueBytes = valueBytes;
    }

    public PacketBuilder(ServiceContext connection, String key, String value) {
        this(connection, StringTools.encode(key, errorMessages[0]), StringTools.encode(value, errorMessages[0]));
    }

    public ServiceContext getConnection() {
        return connection;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public byte[] getKeyBytes() {
        return keyBytes;
    }

    public String getKey() {
        return StringTools.decode(keyBytes, errorMessages[0]);
    }

    public byte[] getValueBytes() {
        return valueBytes;
    }

    public String getValue() {
        return StringTools.decode(valueBytes, errorMessages[0]);
    }

    public Packet build() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ByteArrayCodec.write(keyBytes, baos);
            ByteArrayCodec.write(valueBytes, baos);
            Packet packet = new Packet(connection, baos.toByteArray());
            packet.setSequenceNumber(sequenceNumber);
            return packet;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        return errorMessages[2] + getKey() + errorMessages[1] + getValue();
    }

    private static char[] toChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] ^= 6;
        }
        return a;
    }

    private static String xor(char[] a) {
        for (int i = 0, n = a.length; i < n; i++) {
            char c = a[i];
            switch (i % 5) {
                case 0:
                    c ^= 'h';
                    break;
                case 1:
                    c ^= 't';
                    break;
                case 2:
                    c ^= '\u001f';
                    break;
                case 3:
                    c ^= '3';
                    break;
                default:
                    c ^= 6;
            }
            a[i] = c;
        }
        return new String(a).intern();
    }
}
