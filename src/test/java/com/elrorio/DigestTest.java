package com.elrorio;

import static org.junit.Assert.assertArrayEquals;

import java.security.MessageDigest;

import org.junit.Test;

public class DigestTest {

    private static final String[] INPUTS = {
        "", "abc", "The quick brown fox jumps over the lazy dog", repeat('x', 55), repeat('y', 56), repeat('z', 130)
    };

    @Test
    public void md5MatchesTheJdk() throws Exception {
        Md5Digest digest = new Md5Digest();
        for (String input : INPUTS) {
            byte[] bytes = input.getBytes("UTF-8");
            digest.write(bytes);
            assertArrayEquals(input, MessageDigest.getInstance("MD5").digest(bytes), digest.toByteArray());
        }
    }

    @Test
    public void sha1MatchesTheJdk() throws Exception {
        Sha1Digest digest = new Sha1Digest();
        for (String input : INPUTS) {
            byte[] bytes = input.getBytes("UTF-8");
            digest.write(bytes);
            assertArrayEquals(input, MessageDigest.getInstance("SHA-1").digest(bytes), digest.toByteArray());
        }
    }

    private static String repeat(char c, int count) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < count; i++) {
            s.append(c);
        }
        return s.toString();
    }
}
