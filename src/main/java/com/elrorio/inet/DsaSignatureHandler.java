package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The DSA host key algorithm of the SSH transport: encodes and decodes DSA key blobs,
 * signs the exchange hash and verifies DSA signatures, through <code>DsaKeyCodec</code>.
 */
public class DsaSignatureHandler implements UpdateHandler, ResponseEventHandler7, StatusEventHandler2, ChannelEventHandler2, ResultEventHandler4, StatusEventHandler3 {

    private final Logger logger = Logger.getLogger(DsaSignatureHandler.class.getName());
    private final DsaKeyCodec codec = new DsaKeyCodec();

    public DsaSignatureHandler(String provider) {
        Assert.notNull(provider);
    }

    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.bind(PublicKeyRequest.class, this);
        context.bind(HostKeyEvent.class, this);
        context.bind(DecryptEvent.class, this);
        context.bind(PayloadResponseEvent.class, this);
        context.bind(KeyExchange2.class, this);
    }

    public void handle(PublicKeyRequest event) {
        PublicKey publicKey = event.getPublicKey();
        if (!(publicKey instanceof DSAPublicKey)) {
            return;
        }
        try {
            event.setResponse(codec.encodePublicKey(publicKey));
        } catch (KeyException e) {
            logger.log(Level.WARNING, e.getMessage(), e);
        }
    }

    public void onStatus(HostKeyEvent event) {
        if (!DsaKeyCodec.formatName.equals(event.getHost())) {
            return;
        }
        try {
            event.setPublicKey(codec.decodePublicKey(event.getKeyBytes()));
        } catch (KeyException e) {
            logger.log(Level.WARNING, e.getMessage(), e);
        }
    }

    public void handle11(DecryptEvent event) {
        PrivateKey key = event.getPrivateKey();
        if (!(key instanceof DSAPrivateKey)) {
            return;
        }
        try {
            event.setDecryptedData(codec.sign(event.getEncryptedData(), key));
        } catch (KeyException e) {
            logger.log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * Turns a DSA signature blob into the DER form that JCE verifies; leaves other blobs alone.
     */
    public void onResult(PayloadResponseEvent event) {
        try {
            event.setResponse(codec.encrypt(event.getPayload()));
        } catch (KeyException e) {
            // not a DSA signature blob
        }
    }

    public void handle(KeyExchange2 keyExchange) {
        PublicKey publicKey = keyExchange.getPublicKey();
        if (!(publicKey instanceof DSAPublicKey)) {
            return;
        }
        try {
            codec.verify(codec.encrypt(keyExchange.getSignature()), keyExchange.getNonce(), publicKey);
            keyExchange.setHandled();
        } catch (KeyException e) {
            logger.log(Level.WARNING, e.getMessage(), e);
        }
    }
}
