package com.elrorio.inet.ssl;

import org.bouncycastle.x509.X509V3CertificateGenerator;

import javax.security.auth.x500.X500Principal;
import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

/** A fresh RSA key pair and a self-signed certificate for it, trusted by nobody. */
public class SelfSignedCertificate {

    public final KeyPair keyPair;
    public final X509Certificate certificate;

    public SelfSignedCertificate() throws Exception {
        keyPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        generator.setSerialNumber(BigInteger.ONE);
        generator.setIssuerDN(new X500Principal("CN=localhost"));
        generator.setSubjectDN(new X500Principal("CN=localhost"));
        generator.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        generator.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        generator.setPublicKey(keyPair.getPublic());
        generator.setSignatureAlgorithm("SHA256withRSA");
        certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(generator.generate(keyPair.getPrivate()).getEncoded()));
    }
}
