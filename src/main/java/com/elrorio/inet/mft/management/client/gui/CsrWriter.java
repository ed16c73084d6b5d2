package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.io.FileWriter;
import java.security.KeyPair;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.openssl.PEMWriter;

/**
 * Answers StatusEvent2: writes a PKCS#10 certificate signing request (PEM) for the key pair and subject,
 * signed with the key pair's private key, to the given file.
 */
public class CsrWriter implements StatusEventHandler {

    private final EventContext context;

    public CsrWriter(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(StatusEvent2.class, this);
    }

    public void handleStatus(StatusEvent2 event) {
        try {
            KeyPair keyPair = event.getKeyPair();
            String algorithm = keyPair.getPublic().getAlgorithm();
            String signatureAlgorithm = "SHA1with" + ("EC".equals(algorithm) ? "ECDSA" : algorithm);
            PKCS10CertificationRequest request = new PKCS10CertificationRequest(signatureAlgorithm,
                new X500Principal(event.getSubject()), keyPair.getPublic(), null, keyPair.getPrivate());
            PEMWriter writer = new PEMWriter(new FileWriter(event.getPath()));
            try {
                writer.writeObject(request);
            } finally {
                writer.close();
            }
            event.setWritten();
        } catch (Exception e) {
            event.setError(e);
        }
    }
}
