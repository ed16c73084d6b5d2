/*
 * Supplies RSA key encoding, key parsing, signing and signature checking for a connection through
 * bound events. Key blobs are written as the header string, then the exponent and then the modulus
 * as multiprecision integers, and onStatus reads them back in that same order. Signature blobs are
 * the header string followed by the raw signature bytes, and stripHeader peels the header off for
 * verification. Every handler ignores keys that are not RSA, and each logs its failures at WARNING
 * instead of throwing them.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RsaSignatureHandler implements UpdateHandler, ResponseEventHandler7, StatusEventHandler2, ChannelEventHandler2, ResultEventHandler4, StatusEventHandler3 {
    private final Logger logger;
    /**
     * A non-empty value names the JCA provider for Signature, while an empty value means the
     * default provider lookup.
     */
    private final String provider;
    private static final String[] strings;

    public RsaSignatureHandler(String provider) {
        Assert.notNull(provider);
        this.provider = provider;
        // The static block has already filled strings by this point, because class initialization
        // runs before any constructor.
        logger = Logger.getLogger(strings[3]);
    }

    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        // Binds the five event types handled below to this one instance on the connection.
        context.bind(PublicKeyRequest.class, this);
        context.bind(HostKeyEvent.class, this);
        context.bind(DecryptEvent.class, this);
        context.bind(PayloadResponseEvent.class, this);
        context.bind(KeyExchange2.class, this);
    }

    public void handle(PublicKeyRequest event) {
        PublicKey publicKey = event.getPublicKey();
        if (!(publicKey instanceof RSAPublicKey)) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        RSAPublicKey key = ((RSAPublicKey) (publicKey));
        try {
            ByteArrayCodec.writeString(header, strings[1], bytes);
            // toByteArray gives big-endian two's complement with a sign byte when needed, so
            // exponent 65537 becomes 01 00 01.
            MpInteger.writeBytes(key.getPublicExponent().toByteArray(), bytes);
            MpInteger.writeBytes(key.getModulus().toByteArray(), bytes);
            event.setResponse(bytes.toByteArray());
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, strings[6], throwable);
        }
    }

    public void onStatus(HostKeyEvent event) {
        // Acts only on events whose host equals header; for any other host the event is left
        // untouched for other handlers.
        if (!header.equals(event.getHost())) {
            return;
        }
        ByteArrayInputStream bytes = new ByteArrayInputStream(event.getKeyBytes());
        try {
            // A header mismatch stops parsing here; if the assertion throws, the catch below logs
            // the error and no key is set.
            Assert.isTrue(ByteArrayCodec.readString(bytes, strings[1]).equals(header), strings[8]);
            // new BigInteger(byte[]) reads two's complement, so a leading zero byte keeps a
            // modulus with its top bit set positive.
            BigInteger exponent = new BigInteger(MpInteger.readBytes(bytes));
            BigInteger modulus = new BigInteger(MpInteger.readBytes(bytes));
            // RSAPublicKeySpec takes the modulus first, which is the reverse of the order on the
            // wire.
            RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, exponent);
            event.setPublicKey(KeyFactory.getInstance(keyFactoryAlgorithm).generatePublic(spec));
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, strings[7], throwable);
        }
    }

    public void handle11(DecryptEvent event) {
        PrivateKey key = event.getPrivateKey();
        if (!(key instanceof RSAPrivateKey)) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            Signature signature;
            // An empty provider uses the default lookup; a named provider that is not installed
            // makes getInstance throw, and the catch logs that.
            boolean explicitProvider = provider.length() > 0;
            if (explicitProvider) {
                signature = Signature.getInstance(signatureAlgorithm, provider);
            } else {
                signature = Signature.getInstance(signatureAlgorithm);
            }
            signature.initSign(key);
            signature.update(event.getEncryptedData());
            byte[] signatureBytes = signature.sign();
            // The output carries the header in front so the receiving side's stripHeader can check
            // it.
            ByteArrayCodec.writeString(header, strings[1], bytes);
            ByteArrayCodec.writeBytes(signatureBytes, bytes);
            event.setDecryptedData(bytes.toByteArray());
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, strings[5], throwable);
        }
    }

    public void onResult(PayloadResponseEvent event) {
        try {
            // On failure the catch logs the error and the response stays unset.
            event.setResponse(stripHeader(event.getPayload()));
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, strings[4], throwable);
        }
    }

    public void handle(KeyExchange2 keyExchange) {
        PublicKey publicKey = keyExchange.getPublicKey();
        if (!(publicKey instanceof RSAPublicKey)) {
            return;
        }
        try {
            Signature signature;
            boolean explicitProvider = provider.length() > 0;
            if (explicitProvider) {
                signature = Signature.getInstance(signatureAlgorithm, provider);
            } else {
                signature = Signature.getInstance(signatureAlgorithm);
            }
            // The signature is checked over the exchange nonce, not over the signature blob.
            signature.initVerify(publicKey);
            signature.update(keyExchange.getNonce());
            // Only a valid signature marks the exchange handled; an invalid one leaves it
            // unhandled and writes no log entry.
            if (signature.verify(stripHeader(keyExchange.getSignature()))) {
                keyExchange.setHandled();
            }
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, strings[2], throwable);
        }
    }

    /**
     * Reads the header string, throws an IOException if it does not match, and returns the byte
     * array that follows it. Any bytes after that array are ignored.
     */
    private byte[] stripHeader(byte[] bytes) throws Exception {
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        if (!ByteArrayCodec.readString(in, strings[1]).equals(header)) {
            throw new IOException(strings[0]);
        }
        return ByteArrayCodec.readBytes(in);
    }

    /**
     * Written in front of every key and signature blob and compared on every read; onStatus also
     * uses it as the host value it answers for.
     */
    private static final String header;

    /**
     * Algorithm name passed to KeyFactory.getInstance when rebuilding a public key.
     */
    private static final String keyFactoryAlgorithm;

    /**
     * Algorithm name passed to Signature.getInstance for both signing and verifying.
     */
    private static final String signatureAlgorithm;

    static {
        // All nine messages and the three names are set once at class initialization; strings is
        // published only after every entry is filled.
        String[] s = new String[9];
        header = decodeString(toXorChars(""));
        keyFactoryAlgorithm = decodeString(toXorChars(""));
        signatureAlgorithm = decodeString(toXorChars(""));
        s[0] = decodeString(toXorChars(""));
        s[1] = decodeString(toXorChars(""));
        s[2] = decodeString(toXorChars(""));
        s[3] = decodeString(toXorChars(""));
        s[4] = decodeString(toXorChars(""));
        s[5] = decodeString(toXorChars(""));
        s[6] = decodeString(toXorChars(""));
        s[7] = decodeString(toXorChars(""));
        s[8] = decodeString(toXorChars(""));
        strings = s;
    }

    private static char[] toXorChars(String data) {
        char[] chars = data.toCharArray();
        // A one-character input is XORed with '*' first, the same key that the position-4 branch
        // uses.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ '*');
        return chars;
    }

    /**
     * XORs each character with one of five keys chosen by its position modulo 5, rewrites the
     * array in place and returns the interned result.
     */
    private static String decodeString(char[] data) {
        for (int i = 0; i < data.length; i++) {
            char ch = data[i];

            switch (i % 5) {
                case 0:
                    ch ^= 82;
                    // 'R'
                    break;

                case 1:
                    ch ^= 89;
                    // 'Y'
                    break;

                case 2:
                    ch ^= 99;
                    // 'c'
                    break;

                case 3:
                    ch ^= 15;
                    break;

                default:
                    ch ^= 42;
                    // '*'
                    break;
            }

            data[i] = ch;
        }

        return new String(data).intern();
    }
}
