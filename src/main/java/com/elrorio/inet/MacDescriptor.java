package com.elrorio.inet;

import java.nio.ByteBuffer;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Mac;
import javax.crypto.MacSpi;
import javax.crypto.spec.SecretKeySpec;

/**
 * A MAC of an {@link AlgorithmRegistry}: the JCE algorithm and its key/output length.
 * A length of 0 stands for no MAC.
 */
class MacDescriptor {
    final AlgorithmRegistry registry;
    final String algorithm;
    final int macLength;

    MacDescriptor(AlgorithmRegistry registry, String algorithm, int macLength) {
        this.registry = registry;
        this.algorithm = algorithm;
        this.macLength = macLength;
    }

    Mac create(byte[] key) throws InetIOException {
        if (macLength == 0) {
            return new EmptyMac();
        }
        try {
            String provider = AlgorithmRegistry.nameOf(registry);
            Mac mac = provider == null ? Mac.getInstance(algorithm) : Mac.getInstance(algorithm, provider);
            mac.init(new SecretKeySpec(key, 0, macLength, algorithm));
            return mac;
        } catch (Exception e) {
            throw new InetIOException(e);
        }
    }

    /** A MAC of length 0 (before the first key exchange and for "none"). */
    private static final class EmptyMac extends Mac {
        EmptyMac() {
            super(new EmptyMacSpi(), null, "none");
            try {
                init(new SecretKeySpec(new byte[1], "none"));
            } catch (Exception e) {
                throw new IllegalStateException(e.getMessage());
            }
        }
    }

    private static final class EmptyMacSpi extends MacSpi {
        protected int engineGetMacLength() {
            return 0;
        }

        protected void engineInit(Key key, AlgorithmParameterSpec params) {
        }

        protected void engineUpdate(byte input) {
        }

        protected void engineUpdate(byte[] input, int offset, int len) {
        }

        protected void engineUpdate(ByteBuffer input) {
            input.position(input.limit());
        }

        protected byte[] engineDoFinal() {
            return new byte[0];
        }

        protected void engineReset() {
        }
    }
}
