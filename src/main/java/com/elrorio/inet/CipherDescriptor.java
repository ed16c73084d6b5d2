package com.elrorio.inet;

import javax.crypto.Cipher;
import javax.crypto.NullCipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A cipher of an {@link AlgorithmRegistry}: the JCE transformation, its key size and block size.
 * A key size of 0 stands for no encryption.
 */
class CipherDescriptor {
    private static final int DEFAULT_BLOCK_SIZE = 8;

    final AlgorithmRegistry registry;
    final String transformation;
    final int keySize;
    final int blockSize;

    CipherDescriptor(AlgorithmRegistry registry, String transformation, int keySize) {
        this.registry = registry;
        this.transformation = transformation;
        this.keySize = keySize;
        this.blockSize = keySize == 0 ? DEFAULT_BLOCK_SIZE : lookupBlockSize();
    }

    private int lookupBlockSize() {
        try {
            int size = newCipher().getBlockSize();
            return size > 0 ? size : DEFAULT_BLOCK_SIZE;
        } catch (Exception e) {
            return DEFAULT_BLOCK_SIZE;
        }
    }

    private Cipher newCipher() throws Exception {
        String provider = AlgorithmRegistry.nameOf(registry);
        return provider == null ? Cipher.getInstance(transformation) : Cipher.getInstance(transformation, provider);
    }

    /**
     * Creates the cipher initialised with the key and IV in the given JCE mode
     * ({@link Cipher#ENCRYPT_MODE} or {@link Cipher#DECRYPT_MODE}).
     */
    Cipher create(byte[] key, byte[] iv, int mode) throws InetIOException {
        if (keySize == 0) {
            return new NullCipher();
        }
        try {
            Cipher cipher = newCipher();
            int slash = transformation.indexOf('/');
            String keyAlgorithm = slash < 0 ? transformation : transformation.substring(0, slash);
            cipher.init(mode, new SecretKeySpec(key, 0, keySize, keyAlgorithm), new IvParameterSpec(iv, 0, blockSize));
            return cipher;
        } catch (Exception e) {
            throw new InetIOException(e);
        }
    }
}
