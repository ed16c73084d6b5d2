package com.elrorio.inet.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5Test {

    @Test
    public void keyedHashIsHmacMd5() {
        // RFC 2104 / RFC 2202 test case 2 (CRAM-MD5 answers are HMAC-MD5 of the challenge)
        MD5 md5 = new MD5("what do ya want for nothing?", "Jefe");
        assertEquals("750c783e6ab0b503eaa86e310a5db738", md5.getHash());
    }

    @Test
    public void plainHashIsMd5() {
        // RFC 1321 test suite (APOP digests are MD5 of timestamp and secret)
        assertEquals("900150983cd24fb0d6963f7d28e17f72", new MD5("abc").getHash());
    }
}
