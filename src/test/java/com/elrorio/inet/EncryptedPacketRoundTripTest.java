package com.elrorio.inet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;

import org.junit.Test;

/**
 * The SSH client's packet layer: packets written with zlib compression, AES-CBC and
 * HMAC-SHA1 come back unchanged, and a changed byte on the wire is refused.
 */
public class EncryptedPacketRoundTripTest {

    private static final CipherDescriptor AES = new CipherDescriptor(new AlgorithmRegistry(), "AES/CBC/NoPadding", 16);
    private static final MacDescriptor HMAC = new MacDescriptor(new AlgorithmRegistry(), "HmacSHA1", 20);

    private static byte[] bytes(int length, int seed) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (seed + i * 7);
        }
        return data;
    }

    private static byte[] write(byte[][] payloads) throws IOException {
        DeflateTransform compression = new DeflateTransform();
        compression.setMode(AbstractCodec.MODE_ENCODE);
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        EncryptedPacketWriter writer = new EncryptedPacketWriter(wire, compression,
                AES.create(bytes(16, 1), bytes(16, 2), Cipher.ENCRYPT_MODE), HMAC.create(bytes(20, 3)));
        for (int i = 0; i < payloads.length; i++) {
            writer.writePacket(new NoopPacket(payloads[i]));
        }
        return wire.toByteArray();
    }

    private static SecureMessageReader reader(byte[] wire) throws IOException {
        DeflateTransform compression = new DeflateTransform();
        compression.setMode(AbstractCodec.MODE_DECODE);
        SecureMessageReader reader = new SecureMessageReader(new ByteArrayInputStream(wire), compression,
                AES.create(bytes(16, 1), bytes(16, 2), Cipher.DECRYPT_MODE), HMAC.create(bytes(20, 3)));
        reader.registerType(NoopPacket.CODE, NoopPacket.class);
        return reader;
    }

    @Test
    public void packetsComeBackThroughCompressionCipherAndMac() throws Exception {
        byte[] first = bytes(3000, 5);
        byte[] second = "second packet".getBytes("US-ASCII");
        byte[] wire = write(new byte[][] {first, second});

        SecureMessageReader reader = reader(wire);
        Message one = reader.readMessage();
        Message two = reader.readMessage();

        assertEquals(NoopPacket.CODE, one.getType());
        assertArrayEquals(first, ((NoopPacket) one).getData());
        assertArrayEquals(second, ((NoopPacket) two).getData());
        assertEquals(wire.length, reader.getBytesRead());
        assertTrue(new String(wire, "ISO-8859-1").indexOf("second packet") < 0);
    }

    @Test
    public void changedByteOnTheWireIsRefused() throws Exception {
        byte[] wire = write(new byte[][] {"payload".getBytes("US-ASCII")});
        wire[20] ^= 1;
        try {
            reader(wire).readMessage();
            fail("a changed packet was accepted");
        } catch (IOException expected) {
        }
    }
}
