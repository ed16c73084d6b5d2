package com.elrorio.inet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class MacAlgorithmTest {

    @Test
    public void packetMacCoversSequenceNumberAndPacket() throws Exception {
        byte[] key = new byte[20];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) i;
        }
        byte[] packet = "packet-bytes".getBytes("US-ASCII");

        ByteSink sink = new MacAlgorithm("HmacSHA1", "", 20).create(key);
        sink.setPosition(7);
        sink.writeRange(packet, 0, packet.length);
        byte[] out = new byte[3 + sink.getPosition()];
        sink.writeBytes(out, 3);

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        mac.update(new byte[]{0, 0, 0, 7});
        mac.update(packet);
        byte[] expected = mac.doFinal();

        assertEquals(20, sink.getPosition());
        byte[] actual = new byte[20];
        System.arraycopy(out, 3, actual, 0, 20);
        assertArrayEquals(expected, actual);
    }

    @Test
    public void identificationLineRoundTrips() {
        VersionedName name = new VersionedName("SSH-2.0-OpenSSH_8.9 Ubuntu\r\n");
        assertEquals(2, name.getMajor());
        assertEquals(0, name.getMinor());
        assertEquals("SSH-2.0-OpenSSH_8.9 Ubuntu", name.toString());
        assertEquals("SSH-1.99-x", new VersionedName("1.99-x").toString());
    }
}
