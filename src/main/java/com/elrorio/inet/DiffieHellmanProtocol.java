/*
 * Base for Diffie-Hellman key agreement over a fixed prime and generator. install registers the
 * shared payload and three-field codecs on a context and then calls the afterHandshake hook.
 * Subclasses call generateKeyPair for a local pair and computeSharedSecret to raise a received
 * value to a private exponent. The algorithm name, the default prime text and the logger name are
 * label strings built at class load.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.logging.Logger;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public abstract class DiffieHellmanProtocol extends HandlerRegistry2 implements ContextAware {
    public static final BigInteger TWO = BigInteger.valueOf(2);
    /**
     * Parsed as hexadecimal from a string produced by the label builders.
     */
    public static final BigInteger DEFAULT_PRIME = new BigInteger(
            xorToString(toXorChars("")),
            16);
    protected static final String ALGORITHM = xorToString(toXorChars(""));
    /**
     * Static and shared by every instance, so each install registers the same codec objects.
     */
    protected static final MessageCodec2[] HANDLERS = new MessageCodec2[]{
            new PayloadCodec2(),
            new ThreeFieldCodec()};
    protected final BigInteger generator;
    protected final BigInteger prime;
    protected final String provider;
    protected final Logger logger;
    private static final String LOGGER_NAME = xorToString(toXorChars(""));

    protected DiffieHellmanProtocol(BigInteger generator, BigInteger prime, String provider) {
        Assert.notNull(generator);
        this.generator = generator;
        Assert.notNull(prime);
        this.prime = prime;
        // A null provider is allowed and makes generateKeyPair use the default provider lookup.
        this.provider = provider;
        this.logger = Logger.getLogger(LOGGER_NAME);
    }

    public boolean install(ServiceContext context) {
        registerHandlers(context, HANDLERS);
        afterHandshake(context);
        return true;
    }

    /**
     * Empty hook for subclasses, which runs after the codecs are registered.
     */
    protected void afterHandshake(ServiceContext context) {

    }

    protected KeyPair generateKeyPair() {
        try {
            // This local generator shadows the field, which is why the parameter spec reads
            // this.generator.
            KeyPairGenerator generator = provider != null
                    ? KeyPairGenerator.getInstance(ALGORITHM, provider)
                    : KeyPairGenerator.getInstance(ALGORITHM);
            generator.initialize(new DHParameterSpec(prime, this.generator));

            // regenerate until the public value lies strictly between 1 and the prime
            KeyPair pair;
            BigInteger y;
            do {
                pair = generator.genKeyPair();
                y = ((DHPublicKey)pair.getPublic()).getY();
            }
            while (y.compareTo(BigInteger.ONE) <= 0 || y.compareTo(prime) >= 0);

            return pair;
        }
        catch (Exception ex) {
            // Any lookup, initialization or generation failure surfaces unchecked, with the
            // original exception as its cause.
            throw new RuntimeException(ex);
        }
    }

    protected byte[] computeSharedSecret(BigInteger b, BigInteger f) {
        // Computes f to the power b modulo the prime. toByteArray gives big-endian two's
        // complement, so a leading zero byte appears when the top bit is set, before
        // MpInteger.writeBytes writes the bytes to the buffer.
        byte[] secret = f.modPow(b, prime).toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            MpInteger.writeBytes(secret, out);
            return out.toByteArray();
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u0019';
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] ^= (char) (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? '\u0019' : 'I') : ')') : 'g') : '>');
        }
        return new String(chars).intern();
    }
}
