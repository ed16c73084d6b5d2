/*
 * One side of a Diffie-Hellman exchange, active once afterHandshake binds it for BytesEvent on a
 * context. Each peer public value is range-checked, then a fresh local key pair is generated and
 * the shared secret is derived. A digest is taken over session attributes, the RSA public key
 * bytes, both public values and the secret. That digest goes through DecryptEvent with the RSA
 * private key, and the result is sent in a KeyParametersEvent. A KeyAgreementMessage then carries
 * the secret and digest on. Both failure paths report error code 0xb.
 */
package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.util.logging.Level;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;

public class DhKeyExchangeHandler extends DiffieHellmanProtocol implements BytesEventHandler {

    private static final String[] strings = new String[]{decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    public DhKeyExchangeHandler(final BigInteger prime, final BigInteger generator, final String provider) {
        super(generator, prime, provider);
    }

    public void onBytesEvent(final BytesEvent event) {
        final ServiceContext context = event.getContext();
        final BigInteger yParty2 = event.toBigInteger();
        // the peer's public value must lie strictly between 1 and the prime minus 1
        if (yParty2.compareTo(BigInteger.ONE) <= 0 || yParty2.compareTo(prime.subtract(BigInteger.ONE)) >= 0) {
            // The rejected value itself is logged. The event is marked handled before returning,
            // so no key material is generated.
            logger.log(Level.WARNING, strings[2], yParty2);
            reportError(context, 0xb, strings[2]);
            event.setHandled();
            return;
        }
        try {
            final KeyPair keyPair = generateKeyPair();
            final DHPublicKey party1PublicKey = (DHPublicKey) keyPair.getPublic();
            // The local public value y is taken in BigInteger's two's-complement byte form, which
            // may carry a leading zero byte.
            final byte[] party1PublicBytes = party1PublicKey.getY().toByteArray();
            final BigInteger xParty1 = ((DHPrivateKey) keyPair.getPrivate()).getX();

            final byte[] secret = computeSharedSecret(xParty1, yParty2);
            // The RSA key pair comes from dispatching a KeyPairEvent, and PublicKeyRequest turns
            // its public key into the byte form that enters the digest.
            final KeyPair rsaKeyPair = new KeyPairEvent(context).dispatch().getKeyPair();
            final byte[] publicKey = new PublicKeyRequest(context, rsaKeyPair.getPublic()).complete().getResponse();
            final byte[] digest = computeDigest(context, publicKey, secret, party1PublicBytes, event.getData());
            // The digest and the RSA private key go to DecryptEvent. The bytes it returns are what
            // KeyParametersEvent carries next to the two public values.
            final byte[] decryptedDigest = new DecryptEvent(context, rsaKeyPair.getPrivate(), digest).dispatch().getDecryptedData();

            new KeyParametersEvent(context, publicKey, party1PublicBytes, decryptedDigest).send();

            new KeyAgreementMessage(context,
                    secret,
                    digest,
                    new HashBuffer()
            ).dispatch();
        } catch (final Throwable e) {
            // Any Throwable, Errors included, is caught here, so a failure becomes an error report
            // with code 0xb instead of propagating.
            logFailure(e);
            reportError(context, 0xb, strings[1]);
        } finally {
            // This runs on both success and failure; the early return above sets the flag itself.
            event.setHandled();
        }
    }

    /**
     * The field order fixes the digest. First come two SessionAttributes2 values as strings
     * encoded with strings[3], then two SessionAttributes3 byte values, secondary before primary
     * each time. Next are the RSA key bytes, then the peer's raw bytes and the local y as
     * MpInteger values. Last, the secret is written with no codec framing. The whole buffer is
     * hashed once by HashBuffer.
     */
    private byte[] computeDigest(final ServiceContext context, final byte[] publicKey, final byte[] secret, final byte[] party1PublicBytes, final byte[] data) throws Exception {
        final ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        ByteArrayCodec.write(SessionAttributes2.getSecondary(context).toString().getBytes(strings[3]), byteBuffer);
        ByteArrayCodec.write(SessionAttributes2.getPrimary(context).toString().getBytes(strings[3]), byteBuffer);
        ByteArrayCodec.write(SessionAttributes3.getSecondary(context), byteBuffer);
        ByteArrayCodec.write(SessionAttributes3.getPrimary(context), byteBuffer);
        ByteArrayCodec.write(publicKey, byteBuffer);
        MpInteger.writeBytes(data, byteBuffer);
        MpInteger.writeBytes(party1PublicBytes, byteBuffer);
        byteBuffer.write(secret);

        final ByteBuffer2 bb = new HashBuffer();
        bb.write(byteBuffer.toByteArray());
        return bb.toByteArray();
    }

    @Override
    protected void afterHandshake(final ServiceContext context) {
        // onBytesEvent depends on this registration having run for the context.
        context.bind(BytesEvent.class, this);
    }

    private void logFailure(final Throwable e) {
        // Failures are logged only at FINE, with the Throwable attached; at coarser levels nothing
        // is written.
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        logger.log(Level.FINE, strings[0], e);
    }

    private static String decode(final char[] chars) {
        for (int i = 0, n = chars.length; i < n; ++i) {
            // Each char is XORed with a key chosen by its index modulo 5; for example, index 6
            // uses the case 1 key.
            chars[i] ^= (char) switch (i % 5) {
                case 0 -> 0x7c;
                case 1 -> 0x2f;
                case 2 -> 0x50;
                case 3 -> 0x13;
                default -> 0x6f;
            };
        }
        return new String(chars).intern();
    }

    private static char[] toChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6f;
        }
        return chars;
    }
}
