package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A JCE MAC algorithm for SSH packets.
 */
public final class MacAlgorithm implements SubsystemHandler {

    private final String algorithmName;
    private final String providerName;
    private final int keyLength;

    public MacAlgorithm(String algorithmName, String providerName, int keyLength) {
        Assert.isValidString(algorithmName);
        Assert.greaterOrEqual(keyLength, 0L, algorithmName);
        this.algorithmName = algorithmName;
        this.providerName = providerName;
        this.keyLength = keyLength;
    }

    public int getKeyLength() {
        return keyLength;
    }

    public ByteSink create(byte[] key) {
        try {
            Mac mac = StringTools.isValidString(providerName)
                    ? Mac.getInstance(algorithmName, providerName)
                    : Mac.getInstance(algorithmName);
            mac.init(new SecretKeySpec(key, algorithmName));
            return new MacSink(mac);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    private static final class MacSink implements ByteSink {

        private final Mac mac;

        MacSink(Mac mac) {
            this.mac = mac;
        }

        public void setPosition(int sequence) {
            mac.update((byte) (sequence >>> 24));
            mac.update((byte) (sequence >>> 16));
            mac.update((byte) (sequence >>> 8));
            mac.update((byte) sequence);
        }

        public void writeRange(byte[] data, int offset, int length) {
            mac.update(data, offset, length);
        }

        public int getPosition() {
            return mac.getMacLength();
        }

        public void writeBytes(byte[] output, int offset) {
            try {
                mac.doFinal(output, offset);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
