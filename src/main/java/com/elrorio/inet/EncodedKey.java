package com.elrorio.inet;

import com.elrorio.inet.CipherFactory.CipherRegistry;
import com.elrorio.util.Assert;

/**
 * A key file's public and private key blobs, the latter enciphered unless the cipher is none.
 */
public class EncodedKey {

    private final String algorithm;
    private final String cipher;
    private final String comment;
    private final byte[] publicKeyBlob;
    private final byte[] privateKeyBlob;
    private final String mac;

    public EncodedKey(String algorithm, String cipher, String comment, byte[] publicKeyBlob, byte[] privateKeyBlob, String mac) {
        Assert.notNull(algorithm);
        Assert.notNull(cipher);
        Assert.notNull(publicKeyBlob);
        Assert.notNull(privateKeyBlob);
        this.algorithm = algorithm;
        this.cipher = cipher;
        this.comment = comment;
        this.publicKeyBlob = (byte[]) publicKeyBlob.clone();
        this.privateKeyBlob = (byte[]) privateKeyBlob.clone();
        this.mac = mac;
    }

    public byte[] getPublicKeyBlob() {
        return (byte[]) publicKeyBlob.clone();
    }

    public byte[] getPrivateKeyBlob() {
        return (byte[]) privateKeyBlob.clone();
    }

    public boolean isEncrypted() {
        return !cipher.equalsIgnoreCase(EncryptedValue.NONE);
    }

    public EncodedKey decrypt(CipherRegistry cipherRegistry, KeyProvider keyProvider) throws CryptoException {
        Assert.notNull(cipherRegistry);
        Assert.notNull(keyProvider);
        if (!isEncrypted()) {
            return this;
        }
        try {
            byte[] decrypted = cipherRegistry.createDecryptCipher(cipher, keyProvider).doFinal(privateKeyBlob);
            return new EncodedKey(algorithm, EncryptedValue.NONE, comment, publicKeyBlob, decrypted, mac);
        } catch (Exception e) {
            throw new CryptoException(e.getMessage());
        }
    }
}
