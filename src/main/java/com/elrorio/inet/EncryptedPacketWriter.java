/*
 * Turns each Message into one encrypted, authenticated packet. writePacket serializes the message
 * and runs it through the codec, then adds random padding. It lays out a length field, a
 * padding-length byte, the payload and the padding in the inherited buffer, and appends a MAC over
 * that plaintext keyed by the next sequence number. It then encrypts the plaintext part in place
 * and writes it followed by the MAC. Codec, cipher and MAC are set in the constructor, and both
 * write methods are synchronized, so one packet's use of the shared buffer finishes before another
 * starts.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.ShortBufferException;

/**
 * Writes encrypted, MAC-protected packets to an output stream.
 */
public final class EncryptedPacketWriter extends PacketWriterBase {
    /** Minimum block length. */
    private static final int MIN_BLOCK_SIZE = 8;
    /** Minimum padding length. */
    private static final int MIN_PADDING = 4;

    private final DataOutputStream out;
    private final SecureRandom random;

    /**
     * Create a new instance of this class.
     *
     * @param out    the stream to write to.
     * @param codec  the codec used to transform messages to bytes.
     * @param cipher the cipher used to encrypt outgoing packets.
     * @param mac    the mac used to generate message authentication codes.
     */
    public EncryptedPacketWriter(OutputStream out, AbstractCodec codec, Cipher cipher, Mac mac) {
        this.random = new SecureRandom();
        this.out = new DataOutputStream(out);

        setCodec(codec);
        setCipher(cipher);
        setMac(mac);
    }

    public void close() {
        try {
            out.close();
        } catch (Exception ignored) {

        }
    }

    /**
     * writeUTF writes a two-byte length and modified UTF-8 straight to the stream, outside the
     * cipher and the MAC.
     */
    public synchronized void writeString(String value) throws IOException {
        out.writeUTF(value);
    }

    public synchronized void writePacket(Message message) throws IOException {
        Assert.notNull(message);

        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            message.writeTo(buf);

            byte[] bytes     = buf.toByteArray();
            byte[] encoded   = codec.transform(bytes);
            byte[] padding   = generatePadding(encoded.length);
            // The length field counts the padding-length byte, the payload and the padding, but
            // not its own four bytes; offset is then where the plaintext ends and the MAC begins.
            int    paddedSize = encoded.length + padding.length + 1;
            int    offset     = 4 + paddedSize;
            int    needed     = offset + mac.getMacLength();

            // The buffer must hold the plaintext plus the MAC before any of the copies below.
            ensureCapacity(needed);

            LongCodec.encode(paddedSize, buffer, 0);

            buffer[4] = (byte) padding.length;
            System.arraycopy(encoded, 0, buffer, 5, encoded.length);
            System.arraycopy(padding, 0, buffer, 5 + encoded.length, padding.length);

            // The MAC must be taken before cipher.update, because it covers the plaintext that the
            // next step overwrites.
            appendMac(offset);

            // Only bytes 0 up to offset are encrypted; the MAC after them is sent as computed.
            cipher.update(buffer, 0, offset, buffer, 0);
            out.write(buffer, 0, needed);
            out.flush();

            // Zeroes the whole buffer, so no plaintext or MAC stays in it between packets.
            Arrays.fill(buffer, (byte) 0);

            bytesWritten += (long) needed;
        } catch (ShortBufferException e) {
            // Only the message text of the ShortBufferException is carried over.
            throw new InetIOException(e.getMessage());
        }
    }

    private void appendMac(int offset) throws InetIOException {
        // Each packet takes the next sequence value, so the writer and the reader must count
        // packets in the same order.
        long seq = sequence.nextValue();
        try {
            updateMacSequence(seq);
            mac.update(buffer, 0, offset);
            // doFinal writes the MAC at offset and resets the Mac for the next packet.
            mac.doFinal(buffer, offset);
        } catch (ShortBufferException e) {
            throw new InetIOException(e.getMessage());
        }
    }

    private byte[] generatePadding(int payloadSize) {
        int head     = 5;
        int unpadded = head + payloadSize;
        int align    = cipher.getBlockSize();

        // getBlockSize returns 0 for a cipher that is not a block cipher, so alignment falls back
        // to 8.
        align = align > MIN_BLOCK_SIZE ? align : MIN_BLOCK_SIZE;

        int padding    = align - (unpadded % align);
        // With block size 8, a 10-byte payload gives unpadded 15 and padding 1, raised to 9
        // because it is under 4, for 24 bytes in all. With block size 16, a 30-byte payload gives
        // 35 and padding 13, for 48. An exact multiple gets a full extra block.
        int paddedSize = padding < MIN_PADDING ? padding + align : padding;

        byte[] data = new byte[paddedSize];
        random.nextBytes(data);

        return data;
    }
}
