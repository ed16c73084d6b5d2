package com.elrorio.inet;

import org.junit.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import static org.junit.Assert.assertArrayEquals;

public class HostKeyOfferTest {

    @Test
    public void hostKeyAddedToTheServerIsOfferedInItsKeyExchange() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keyPair = generator.generateKeyPair();

        AuthenticationHandler handler = new AuthenticationHandler(new Class[0]);
        handler.addSecondaryHandler("host-key", new HostKeyPair(keyPair));
        handler.addPrimaryHandler("kex-b", new HostKeyPair(keyPair));
        handler.addPrimaryHandler("kex-a", new HostKeyPair(keyPair));
        handler.setPrimaryNames(new String[]{"kex-a"});

        assertArrayEquals(new String[]{"host-key"}, handler.getSecondaryNames());
        assertArrayEquals(new String[]{"kex-a"}, handler.getPrimaryNames());
    }
}
