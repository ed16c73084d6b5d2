/*
 * Reads encrypted, authenticated packets from a stream and turns them into Message objects.
 * readMessage decrypts a first block to learn the packet length, then reads and decrypts the rest
 * into the inherited buffer. It checks the trailing MAC in verifyMac, strips the length, the
 * padding-length byte and the padding, and passes the payload through the codec to parseMessage.
 * parseMessage builds the registered class for known type bytes and a DataMessage2 for all others,
 * stamping each message with the time recorded during the MAC check. Reads and the cipher and MAC
 * settings lock the instance, while the type registry uses its own synchronized map.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public final class SecureMessageReader extends PacketWriterBase {
    private final DataInputStream input;
    private boolean macEnabled = true;
    private int blockSize = 0;
    /**
     * The keys are UnsignedByte wrappers of the type code. The map is synchronized separately
     * because the registration methods do not lock the reader.
     */
    private final Map typeMap = Collections.synchronizedMap(new HashMap());
    private long lastTimestamp = 0L;
    private final static String macMismatchMessage;

    public SecureMessageReader(InputStream stream, AbstractCodec codec, Cipher cipher, Mac mac) {
        input = new DataInputStream(stream);
        setCodec(codec);
        setCipher(cipher);
        setMac(mac);
    }

    @Override
    public synchronized void setCipher(Cipher cipher) {
        super.setCipher(cipher);
        // For example, a 16-byte block gives 16, a block size of 1 gives 1 * (4 / 1 + 1) = 5, and
        // a block size of 3 gives 3 * 2 = 6.
        int bs = this.cipher.getBlockSize();
        // the first read is a whole number of cipher blocks and covers the 4-byte length field
        blockSize = 4 <= bs ? bs : bs * (4 / bs + 1);
    }

    public synchronized boolean getMacEnabled() {
        return macEnabled;
    }

    public synchronized void setMacEnabled(boolean macEnabled) {
        this.macEnabled = macEnabled;
    }

    public void registerType(int type, Class msgClass) {
        Assert.notNull(msgClass);
        typeMap.put(new UnsignedByte(type), msgClass);
    }

    public void unregisterType(int type) {
        typeMap.remove(new UnsignedByte(type));
    }

    public boolean isRegistered(int type) {
        return typeMap.containsKey(new UnsignedByte(type));
    }

    public void close() {
        try {
            input.close();
        } catch(Exception e) {
        }
    }

    public synchronized String readString() throws IOException {
        return input.readUTF();
    }

    public synchronized Message readMessage() throws IOException {
        try {
            // This first read must hold the whole length field, which is why blockSize is at least
            // 4.
            input.readFully(buffer, 0, blockSize);
            cipher.update(buffer, 0, blockSize, buffer, 0);
            int pktLen = LongCodec.decode(buffer, 0);
            int pktEnd = 4 + pktLen;
            // For example, pktLen 28 with a 20-byte MAC and blockSize 16 gives pktEnd 32 and
            // msgEnd 52. So 36 more bytes are read, and bytes 16 to 31 are decrypted.
            int msgEnd = pktEnd + mac.getMacLength();
            reserve(msgEnd);
            input.readFully(buffer, blockSize, msgEnd - blockSize);
            bytesRead += msgEnd;
            // The MAC bytes after pktEnd are left as received, because verifyMac compares them in
            // that form.
            cipher.update(buffer, blockSize, pktEnd - blockSize, buffer, blockSize);
            verifyMac(pktEnd);
            // Byte 4 holds the padding length, and the payload starts at offset 5. For example,
            // pktLen 28 with padding 6 gives 28 - 6 - 1 = 21 payload bytes.
            int len = pktLen - UnsignedByte.byteAt(buffer, 4) - 1;
            byte[] msgData = codec.transformRange(buffer, 5, len);
            // The buffer is zeroed once the payload has been taken out, so decrypted bytes do not
            // stay in it between reads.
            Arrays.fill(buffer, (byte) 0);
            return parseMessage(msgData);
        } catch(Throwable e) {
            throw new InetIOException(e.getMessage());
        }
    }

    private void verifyMac(int dataEnd) throws InetIOException {
        // The time is recorded even when MAC checking is off, so parseMessage always has a
        // timestamp to set.
        lastTimestamp = clock.currentTime();
        if(macEnabled) {
            setTimestamp(lastTimestamp);
            // The MAC covers the decrypted bytes from the length field up to dataEnd.
            mac.update(buffer, 0, dataEnd);
            byte macData[] = mac.doFinal();

            // the received MAC directly follows the packet data
            for(int i = 0, n = dataEnd; i < macData.length; i++, n++) {
                // The comparison stops at the first byte that differs.
                if(buffer[n] != macData[i]) {
                    throw new InetIOException(macMismatchMessage);
                }
            }
        }
    }

    private Message parseMessage(byte[] msgData) throws IOException {
        ByteArrayInputStream data = new ByteArrayInputStream(msgData);
        UnsignedByte type = UnsignedByte.readFrom(data);
        Message msg;
        if(!isRegistered(type.getValue())) {
            // An unregistered type keeps the remaining bytes unparsed, with the type value carried
            // separately.
            byte payload[] = new byte[data.available()];
            data.read(payload);
            msg = new DataMessage2(type.getValue(), payload);
        } else {
            msg = Message.read(data, (Class) typeMap.get(type));
        }
        msg.setTimestamp(lastTimestamp);
        return msg;
    }

    static {
        macMismatchMessage = xorDecode(toXorChars(""));
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            // A one-character input gets this extra XOR before xorDecode applies its own index-0
            // key.
            chars[0] ^= 6;
        }
        return chars;
    }

    // decodes an obfuscated string constant
    private static String xorDecode(char[] chars) {
        // Each char is XORed in place with a key chosen by its index modulo 5, and the result is
        // interned.
        char[] decoded = chars;
        for (int counter = 0, count = decoded.length; counter < count; counter++) {
            int key;
            switch (counter % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 6;
                    break;
            }
            decoded[counter] ^= key;
        }

        return new String(decoded).intern();
    }
}
