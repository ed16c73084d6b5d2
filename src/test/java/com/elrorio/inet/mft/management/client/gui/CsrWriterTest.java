package com.elrorio.inet.mft.management.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import java.io.File;
import java.io.FileReader;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMReader;
import org.junit.Test;

/**
 * The key store's certificate signing request: StatusEvent2 answered by CsrWriter writes a signed PKCS#10 request.
 */
public class CsrWriterTest {

    @Test
    public void writesSignedRequestForSubjectAndKey() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        EventContext context = new CommonEventContext();
        new CsrWriter(context);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keyPair = generator.generateKeyPair();
        File file = File.createTempFile("csr", ".pem");
        file.deleteOnExit();

        new StatusEvent2(context, "CN=example,O=test", keyPair, file.getPath()).execute();

        PEMReader reader = new PEMReader(new FileReader(file));
        PKCS10CertificationRequest request = (PKCS10CertificationRequest) reader.readObject();
        reader.close();
        assertTrue(request.verify());
        assertEquals(keyPair.getPublic(), request.getPublicKey());
        assertEquals(new X500Principal("CN=example,O=test"),
                new X500Principal(request.getCertificationRequestInfo().getSubject().getEncoded()));
    }
}
