/*
 * Runs one Diffie-Hellman key exchange over keyParams with a fixed group built from generator 2
 * and a constant prime, in either role. openSession, the initiating side, sends its public value e
 * in a BigIntegerPacket. It then reads a KeyExchangeReply carrying f, the host key and a
 * signature, checks the host key and, optionally, the signature. openKeyPairSession, the answering
 * side, reads e and replies with f, its encoded host key and a signature over the exchange hash.
 * Both sides compute the shared secret and exchange hash the same way and return them in a
 * KeyDeriver together with the digest.
 */
package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public class DiffieHellmanKeyExchange extends KeyExchange {
    public static final String ALGORITHM_NAME = xorToString(toXorChars(""));

    private static final String DIGEST_ALGORITHM = xorToString(toXorChars(""));

    private static final String KEY_PAIR_ALGORITHM = xorToString(toXorChars(""));

    private static final BigInteger GENERATOR = BigInteger.valueOf(2L);
    private static final BigInteger PRIME =
        new BigInteger(xorToString(toXorChars("")), 16);

    private static final String[] messages = {
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars(""))
    };

    /**
     * Built once and shared by every key pair this class generates.
     */
    private static final DHParameterSpec DH_PARAMS = new DHParameterSpec(PRIME, GENERATOR);

    /**
     * keyPair, e and f hold per-exchange state; both open methods are synchronized, so one
     * instance runs one exchange at a time.
     */
    private KeyPair keyPair = null;
    private BigInteger publicValueE = null;
    private BigInteger publicValueF = null;

    private byte[] hostKey = null;

    /**
     * Reset before each exchange hash and also passed to each KeyDeriver, so the same
     * MessageDigest object is shared with key derivation.
     */
    private final MessageDigest hashDigest;

    protected byte[] sharedSecret = null;
    protected byte[] exchangeHash = null;

    /**
     * Any failure to obtain the digest is wrapped in KeyExchangeException. Message classes are
     * registered before any exchange can run.
     */
    public DiffieHellmanKeyExchange(CompressionContext context) throws KeyExchangeException {
        super(ALGORITHM_NAME, context);

        try {
            hashDigest = MessageDigest.getInstance(DIGEST_ALGORITHM);
        } catch (Exception e) {
            throw new KeyExchangeException(e);
        }

        registerMessages();
    }

    /**
     * Ids 30 and 31 map the two packet types this exchange reads and sends.
     */
    private void registerMessages() {
        keyParams.registerMessage(30, BigIntegerPacket.class);
        keyParams.registerMessage(31, KeyExchangeReply.class);
    }

    @Override
    public synchronized KeyDeriver openSession(boolean format, KeyAlgorithm verifier) throws IOException {
        generateKeyPair();
        publicValueE = ((DHPublicKey) keyPair.getPublic()).getY();

        BigIntegerPacket message = new BigIntegerPacket(publicValueE);
        keyParams.sendMessage(message);

        Message replyMessage = keyParams.readMessage();
        checkServerReply(replyMessage);

        KeyExchangeReply reply = (KeyExchangeReply) replyMessage;
        publicValueF = reply.getF();

        computeSharedSecret(publicValueF);
        hostKey = reply.getServerHostKey();
        verifyHostKey();

        computeExchangeHash();

        if (format) {
            byte[] signature = verifier.encrypt(reply.getSignature());
            verifier.verify(signature, exchangeHash, verifier.decodePublicKey(hostKey));
        }

        return new KeyDeriver(sharedSecret, exchangeHash, hashDigest);
    }

    /**
     * Passes the peer socket's address and the raw host key bytes to the host key verifier. A
     * refusal throws HostKeyRejectedException before any hash is computed.
     */
    private void verifyHostKey() throws TransportException {
        if (!keyParams.getHostKeyVerifier().isAllowed(keyParams.getSocket().getInetAddress(), hostKey)) {
            throw new HostKeyRejectedException(messages[3]);
        }
    }

    @Override
    public synchronized KeyDeriver openKeyPairSession(KeyPair keyPair, KeyAlgorithm format) throws IOException {
        generateKeyPair();
        publicValueF = ((DHPublicKey) this.keyPair.getPublic()).getY();

        Message message = keyParams.readMessage();
        checkClientReply(message);

        publicValueE = ((BigIntegerPacket) message).getE();
        computeSharedSecret(publicValueE);
        hostKey = format.encodePublicKey(keyPair.getPublic());
        computeExchangeHash();

        byte[] signature = format.sign(exchangeHash, keyPair.getPrivate());
        KeyExchangeReply reply = new KeyExchangeReply(hostKey, publicValueF, signature);
        keyParams.sendMessage(reply);

        return new KeyDeriver(sharedSecret, exchangeHash, hashDigest);
    }

    /**
     * A system property named by messages[1] may name a JCE provider; a missing or blank value
     * selects the default provider. Pairs are regenerated until the public value y lies strictly
     * between 1 and the prime. Any failure becomes a KeyExchangeException.
     */
    private void generateKeyPair()
        throws KeyExchangeException {
        try {
            KeyPairGenerator keyPairGenerator = null;
            String jceProvider =
                System.getProperties().getProperty(messages[1]);
            if (jceProvider == null || jceProvider.trim().length() == 0) {
                keyPairGenerator =
                    KeyPairGenerator.getInstance(KEY_PAIR_ALGORITHM);
            } else {
                keyPairGenerator =
                    KeyPairGenerator
                        .getInstance(KEY_PAIR_ALGORITHM, jceProvider);
            }
            keyPairGenerator.initialize(DH_PARAMS);

            BigInteger pubKeyVal;
            do {
                keyPair = keyPairGenerator.genKeyPair();
                pubKeyVal = ((DHPublicKey) keyPair.getPublic()).getY();
            } while (pubKeyVal.compareTo(BigInteger.ONE) <= 0 ||
                pubKeyVal.compareTo(PRIME) >= 0);
        } catch (Exception e) {
            throw new KeyExchangeException(e);
        }
    }

    /**
     * Anything other than a KeyExchangeReply aborts the exchange, with the received type appended
     * to the message.
     */
    private void checkServerReply(Message message)
        throws KeyExchangeException {
        if (message instanceof KeyExchangeReply) {
            return;
        } else {
            throw new KeyExchangeException(
                messages[2] + message.getType());
        }
    }

    /**
     * Anything other than a BigIntegerPacket aborts the exchange, with the received type appended
     * to the message.
     */
    private void checkClientReply(Message message)
        throws KeyExchangeException {
        if (message instanceof BigIntegerPacket) {
            return;
        } else {
            throw new KeyExchangeException(
                messages[2] + message.getType());
        }
    }

    /**
     * Accepts the peer's value only in the open range (1, p-1), so 0, 1, p-1 and larger values are
     * rejected. The secret is peer^x mod p, kept in its MpInteger encoding because
     * computeExchangeHash appends these bytes as they are.
     */
    private void computeSharedSecret(BigInteger pubKeyValue)
        throws KeyExchangeException {
        if (pubKeyValue.compareTo(BigInteger.ONE) <= 0 || pubKeyValue.compareTo(PRIME.subtract(BigInteger.ONE)) >= 0) {
            throw new KeyExchangeException("invalid public value");
        }
        BigInteger sharedSecretValue =
            pubKeyValue.modPow(((DHPrivateKey) keyPair.getPrivate()).getX(),
                PRIME);

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            MpInteger.writeBigInteger(sharedSecretValue, bout);
            sharedSecret = bout.toByteArray();
        } catch (IOException e) {
            throw new KeyExchangeException(e);
        }
    }

    /**
     * Hashes, in order: both version strings (encoded with the charset named by messages[0]), both
     * encoded proposals, the host key, e, f and the already encoded secret. Both sides must build
     * this same sequence, so changing any item or the order makes their hashes differ.
     */
    private void computeExchangeHash()
        throws KeyExchangeException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        AlgorithmNegotiation algoNeg = keyParams.getAlgorithmNegotiation();
        try {
            ByteArrayCodec.write(
                keyParams.getClientVersion().toString().getBytes(messages[0]), bout);
            ByteArrayCodec.write(
                keyParams.getServerVersion().toString().getBytes(messages[0]), bout);
            ByteArrayCodec.write(
                encodeKey(algoNeg.getClientProposal()), bout);
            ByteArrayCodec.write(
                encodeKey(algoNeg.getServerProposal()), bout);
            ByteArrayCodec.write(hostKey, bout);
            MpInteger.writeBigInteger(publicValueE, bout);
            MpInteger.writeBigInteger(publicValueF, bout);
            bout.write(sharedSecret);
            hashDigest.reset();
            exchangeHash = hashDigest.digest(bout.toByteArray());
        } catch (IOException e) {
            throw new KeyExchangeException(e);
        }
    }

    /**
     * Serializes the packet with its own writeTo into a fresh byte array.
     */
    private byte[] encodeKey(KexInitPacket packet) throws IOException {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        packet.writeTo(bao);
        byte[] buffer = bao.toByteArray();
        return buffer;
    }
    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) c[0] ^= 0x30;
        return c;
    }

    private static String xorToString(char[] c) {
        for (int i = 0, n = c.length; i < n; i++) {
            c[i] ^= "6\u001f?}0".charAt(i % 5);
        }
        return new String(c).intern();
    }
}
