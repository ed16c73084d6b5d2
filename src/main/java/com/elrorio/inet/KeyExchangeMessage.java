/*
 * Counted message that carries a sequence number, a non-negative limit, a public key and a
 * signature. It is delivered to a KeyExchangeListener through accept. The String constructor
 * encodes the key and signature with the charset in strings[5]. The parameter text shows only the
 * count, the sequence number and the limit.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * Message used to perform key exchange.
 */
public final class KeyExchangeMessage extends CountedMessage {

    public static final int STATE_INIT = 1;

    public static final int STATE_PENDING = 2;

    public static final int STATE_READY = 3;

    public static final int STATE_CLOSED = 4;

    private final long sequenceNumber;

    private final long limit;

    private final byte[] publicKey;

    private final byte[] signature;

    public KeyExchangeMessage(ServiceContext context, long sequenceNumber, long limit, byte[] publicKey,
            byte[] signature) {
        super(context);

        this.sequenceNumber = sequenceNumber;
        // A limit of zero is allowed, while a negative limit fails the assertion with the message
        // in strings[0].
        Assert.greaterOrEqual(limit, 0L, strings[0]);
        this.limit = limit;
        Assert.notNull(publicKey);
        this.publicKey = publicKey;
        Assert.notNull(signature);
        this.signature = signature;
    }

    public KeyExchangeMessage(ServiceContext context, long sequenceNumber, long limit, String publicKey,
            String signature) {
        // Both text arguments go through the same charset before the byte-array constructor checks
        // them for null.
        this(context, sequenceNumber, limit, StringTools.encode(publicKey, strings[5]), StringTools.encode(signature,
                strings[5]));
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public long getLimit() {
        return limit;
    }

    public byte[] getPublicKey() {
        // The stored array itself is returned, not a copy.
        return publicKey;
    }

    public byte[] getSignature() {
        return signature;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // count is inherited from CountedMessage; the key and signature bytes are left out of this
        // text.
        return strings[2] + count + strings[3] + sequenceNumber + strings[4] + limit;
    }

    /**
     * A handler that does not implement KeyExchangeListener causes a ClassCastException here.
     */
    protected void accept(EventHandler handler) {
        ((KeyExchangeListener)handler).handle(this);
    }

    /**
     * Changes only a one-character input, by XOR with a fixed character.
     */
    private static char[] toXorChars(String xorEncoded3) {
        char[] xorChars5 = xorEncoded3.toCharArray();
        if (xorChars5.length == 1) {
            xorChars5[0] ^= 'L';
        }
        return xorChars5;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5, then interns the result.
     */
    private static String xorDecode(char[] xorChars) {
        char[] decoded = xorChars;
        int keyValue2;
        for (int i = 0, len = decoded.length; i < len; i++) {
            keyValue2 = 76;
            switch (i % 5) {
                case 0:
                    keyValue2 = 34;
                    break;
                case 1:
                    keyValue2 = 103;
                    break;
                case 2:
                    keyValue2 = 9;
                    break;
                case 3:
                    keyValue2 = 22;
                    break;
            }
            decoded[i] = (char) (decoded[i] ^ keyValue2);
        }
        return new String(decoded).intern();
    }

    /**
     * Index 0 is the assertion message, 1 the name, 2 to 4 the parameter labels and 5 the charset.
     */
    private static final String[] strings = {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};
}
