package com.elrorio.inet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Random;

import org.junit.Test;

public class ZlibFlagsTest {

    private static byte[] packet(int length, long seed) {
        Random random = new Random(seed);
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) ('a' + random.nextInt(4));
        }
        return data;
    }

    @Test
    public void payloadsSurviveDeflateAndInflate() throws Exception {
        ZlibFlags zlib = new ZlibFlags();
        Encoder2 deflater = zlib.getInbound();
        Encoder2 inflater = zlib.getOutbound();
        int[] lengths = {1, 100, 5000, 32768};
        for (int i = 0; i < lengths.length; i++) {
            byte[] payload = packet(lengths[i], i);
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            deflater.encode(payload, 0, payload.length, compressed);
            byte[] wire = compressed.toByteArray();
            if (payload.length > 1000) {
                assertTrue(wire.length < payload.length);
            }
            ByteArrayOutputStream restored = new ByteArrayOutputStream();
            inflater.encode(wire, 0, wire.length, restored);
            assertArrayEquals(payload, restored.toByteArray());
        }
    }

    @Test
    public void noneCompressionCopies() throws Exception {
        byte[] payload = packet(300, 7);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new NullCompression().getInbound().encode(payload, 10, 200, out);
        byte[] expected = new byte[200];
        System.arraycopy(payload, 10, expected, 0, 200);
        assertArrayEquals(expected, out.toByteArray());
    }
}
