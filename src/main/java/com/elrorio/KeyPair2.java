/*
 * Holds an RsaKey private key and its RsaPublicKey; both are set in the constructor and only read
 * afterwards.
 */
package com.elrorio;

public class KeyPair2 {
    private RsaKey privateKey;
    private RsaPublicKey publicKey;

    public KeyPair2(RsaKey privateKey, RsaPublicKey publicKey ) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    public RsaKey getPrivateKey() {
        return this.privateKey;
    }

    public RsaPublicKey getPublicKey() {
        return this.publicKey;
    }

}
