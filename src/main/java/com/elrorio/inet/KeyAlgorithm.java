package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

public abstract class KeyAlgorithm {

    public static boolean enabled;

    private String name;

    public String getName() {
        return name;
    }

    public abstract PublicKey decodePublicKey(byte[] serializedKey) throws KeyException;

    public abstract byte[] encodePublicKey(PublicKey publicKey) throws KeyException;

    public abstract byte[] encrypt(byte[] key) throws KeyException;

    public abstract byte[] sign(byte[] blob, PrivateKey privateKey) throws KeyException;

    public abstract void verify(byte[] signedBlob, byte[] serializedKey, PublicKey publicKey) throws KeyException;

    public abstract KeyPair generateKeyPair2() throws KeyException;

    protected KeyAlgorithm(String name) {
        Assert.notNull(name);

        this.name = name;
    }

}
