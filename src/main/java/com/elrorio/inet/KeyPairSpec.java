package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.spec.KeySpec;

/**
 * The public and private key specifications of a key pair read from a key file.
 */
public class KeyPairSpec {

    public static boolean flag;

    private final String algorithm;
    private final KeySpec publicKeySpec;
    private final KeySpec privateKeySpec;

    public KeyPairSpec(String algorithm, KeySpec publicKeySpec, KeySpec privateKeySpec) {
        Assert.notNull(algorithm);
        Assert.notNull(publicKeySpec);
        Assert.notNull(privateKeySpec);
        this.algorithm = algorithm;
        this.publicKeySpec = publicKeySpec;
        this.privateKeySpec = privateKeySpec;
    }

    public KeyPair generateKeyPair() throws GeneralSecurityException {
        KeyFactory factory = KeyFactory.getInstance(algorithm);
        return new KeyPair(factory.generatePublic(publicKeySpec), factory.generatePrivate(privateKeySpec));
    }
}
