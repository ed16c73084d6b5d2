package com.elrorio.inet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnsignedByteTest {

    @Test
    public void byteAtReadsHighBytesAsUnsigned() {
        assertEquals(200, UnsignedByte.byteAt(new byte[] {0, (byte) 200}, 1));
    }
}
