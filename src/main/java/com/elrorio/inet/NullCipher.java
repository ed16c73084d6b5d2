package com.elrorio.inet;

/**
 * The "none" cipher: its transforms copy the bytes unchanged.
 */
public final class NullCipher implements CipherFactory {

    public int getKeyLength() {
        return 0;
    }

    public int getIvLength() {
        return 0;
    }

    public BlockTransform createEncryptor(byte[] key, byte[] iv) {
        return new ByteArrayCopier();
    }

    public BlockTransform createDecryptor(byte[] key, byte[] iv) {
        return new ByteArrayCopier();
    }
}
