/*
 * Feeds a caller's byte range through one DeflateState and writes each chunk it produces to the
 * given stream. The state lives for the whole life of the object, so each call's output depends on
 * all input passed before, and the output buffer only ever grows. Each encode call points the
 * state's input at the range and then loops: it resets the output window to the whole buffer,
 * calls inflate(1) and writes what was produced.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

class DeflateEncoder implements Encoder2 {

    private final DeflateState zStream = new DeflateState();

    private byte[] buffer;

    /**
     * The state is initialised before any encode call can run; bufferSize is only the starting
     * chunk size.
     */
    public DeflateEncoder(int bufferSize) {
        zStream.init();
        this.buffer = new byte[bufferSize];
    }

    public void encode(byte b[], int off, int len, OutputStream stream) throws IOException {

        // Grows the buffer to twice the input length when it is smaller; e.g. 3000 input bytes
        // with a 4096-byte buffer gives a new 6000-byte buffer.
        ensureCapacity(len);

        zStream.nextIn = b;
        zStream.nextInIndex = off;
        zStream.availIn = len;

        // The loop runs again while a pass fills the whole window (availOut 0), since more output
        // may be pending; a partly filled window ends the call.
        do {
            zStream.nextOut = buffer;
            zStream.nextOutIndex = 0;
            zStream.availOut = buffer.length;

            // A nonzero return aborts with an IOException carrying the code, and chunks already
            // written stay written.
            int err = zStream.inflate(1);

            if (err != 0) {
                throw new IOException(ERROR_PREFIX + err);
            }

            // Produced bytes are the window size minus the space left, e.g. a 6000-byte buffer
            // with 1500 left gives 4500 bytes.
            int compressedLength = buffer.length - zStream.availOut;
            stream.write(buffer, 0, compressedLength);
        } while (zStream.availOut == 0);
    }

    private void ensureCapacity(int len) {
        // For len above Integer.MAX_VALUE / 2 the product wraps to a negative number, so the test
        // fails and the buffer is not grown.
        if (buffer.length < len * 2) {
            buffer = new byte[len * 2];
        }
    }

    private static final String ERROR_PREFIX = decodeString(toKeyChars(""));

    /**
     * Only a one-char input has its char XORed with 58.
     */
    private static char[] toKeyChars(String s) {
        char id[] = s.toCharArray();
        int len = id.length;
        if (len == 1) {
            id[0] ^= 58;
        }
        return id;
    }

    // Reverses the XOR obfuscation of the string constant.
    private static String decodeString(char key[]) {
        // The XOR key is picked by index modulo 5, so index 5 reuses the index-0 key.
        int len = key.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    key[i] ^= 69; // 'E'
                    break;
                case 1:
                    key[i] ^= 10; // '\n'
                    break;
                case 2:
                    key[i] ^= 68; // 'D'
                    break;
                case 3:
                    key[i] ^= 5; // '\005'
                    break;
                default:
                    key[i] ^= 58; // ':'
                    break;
            }
        }
        return new String(key).intern();
    }

}
