package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.certificate.CertificateSource;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.Certificate;

/**
 * Generates a key pair of the given algorithm and length and has the certificate source issue its certificate.
 */
public final class KeyPairCertificateBuilder {

    private final EventContext context;
    private final String keyAlgorithm;
    private final int keyLength;
    private final CertificateSource source;
    private KeyPair keyPair;
    private Certificate certificate;

    public KeyPairCertificateBuilder(EventContext context, String keyAlgorithm, int keyLength, CertificateSource source) {
        Assert.notNull(context);
        Assert.notNull(keyAlgorithm);
        Assert.notNull(source);
        this.context = context;
        this.keyAlgorithm = keyAlgorithm;
        this.keyLength = keyLength;
        this.source = source;
    }

    public KeyPairCertificateBuilder build() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(keyAlgorithm);
        generator.initialize(keyLength);
        keyPair = generator.generateKeyPair();
        certificate = source.createCertificate(keyPair);
        return this;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public Certificate getCertificate() {
        return certificate;
    }
}
