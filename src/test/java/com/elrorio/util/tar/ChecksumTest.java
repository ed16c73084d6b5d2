package com.elrorio.util.tar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChecksumTest {

    @Test
    public void sumsHeaderBytesUnsigned() {
        byte[] header = new byte[512];
        java.util.Arrays.fill(header, 148, 156, (byte) ' ');
        header[0] = (byte) 0xFF;
        header[1] = 'a';
        Checksum checksum = new Checksum();
        checksum.update(header, 0, header.length);
        assertEquals(255 + 'a' + 8 * ' ', checksum.getValue());
    }

    @Test
    public void countsOnlyTheGivenRangeAndStartsOverAfterReset() {
        Checksum checksum = new Checksum();
        checksum.update(0x180);
        assertEquals(0x80, checksum.getValue());
        checksum.reset();
        checksum.update(new byte[] {9, 1, 2, 9}, 1, 2);
        assertEquals(3, checksum.getValue());
    }
}
