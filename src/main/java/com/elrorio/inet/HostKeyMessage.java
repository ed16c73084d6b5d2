/*
 * Command that adds an identity, a signature and optional data to two caller-supplied arguments.
 * The superclass always receives the shared DEFAULT_THIRD_BYTES as its third argument. The String
 * constructor encodes its text arguments with the charset in strings[0], and getIdentityString
 * decodes the identity with the same charset. getParametersString extends the superclass text with
 * these fields.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

public final class HostKeyMessage extends AbstractArgsCommand {

    public static final String DEFAULT_THIRD_TEXT;

    public static final byte[] DEFAULT_THIRD_BYTES;

    private final byte[] identity;

    private final byte[] signature;

    private final byte[] optionalData;

    private static final String[] strings;

    static {
        // Order matters in this block: DEFAULT_THIRD_TEXT uses no table, but DEFAULT_THIRD_BYTES
        // needs strings[0], so strings must be assigned before the last step.
        String[] values = new String[4];
        DEFAULT_THIRD_TEXT = xorDecode(toXorChars(""));
        values[0] = xorDecode(toXorChars(""));
        values[1] = xorDecode(toXorChars(""));
        values[2] = xorDecode(toXorChars(""));
        values[3] = xorDecode(toXorChars(""));
        strings = values;
        DEFAULT_THIRD_BYTES = StringTools.encode(DEFAULT_THIRD_TEXT, strings[0]);
    }

    public HostKeyMessage(ServiceContext context, byte[] firstArgument, byte[] secondArgument, byte[] identity,
            byte[] signature, byte[] optionalData) {
        // Every instance passes the same static array, so any change to it would affect all
        // messages.
        super(context, firstArgument, secondArgument, DEFAULT_THIRD_BYTES);

        Assert.notNull(identity);
        this.identity = identity;
        Assert.notNull(signature);
        this.signature = signature;
        // optionalData may be null; getParametersString then leaves out its label and hex dump.
        this.optionalData = optionalData;
    }

    public HostKeyMessage(ServiceContext context, String firstArgument, String secondArgument, String identity,
            byte[] signature, byte[] optionalData) {
        // Each text argument is encoded with strings[0]; the signature and optional data are
        // passed through as bytes.
        this(context, StringTools.encode(firstArgument, strings[0]), StringTools.encode(secondArgument, strings[0]),
                StringTools.encode(identity, strings[0]), signature, optionalData);
    }

    /**
     * The stored array itself is returned, so callers share it with this message.
     */
    public byte[] getIdentity() {
        return identity;
    }

    public String getIdentityString() {
        return StringTools.decode(identity, strings[0]);
    }

    public byte[] getSignature() {
        return signature;
    }

    public byte[] getOptionalData() {
        return optionalData;
    }

    public String getParametersString() {
        // Appends the identity as text and the signature as hex; the optional-data part is added
        // only when it is non-null.
        return super.getParametersString() + strings[3] + getIdentityString() + strings[1]
                + HexFormat.formatData(signature) + (optionalData != null ? strings[2] + HexFormat.formatData(optionalData) : "");
    }

    /**
     * Changes only a one-character input, by XOR with a fixed character, and returns longer inputs
     * as they are.
     */
    private static char[] toXorChars(String xorEncoded3) {
        char[] xorChars5 = xorEncoded3.toCharArray();
        if (xorChars5.length == 1) {
            xorChars5[0] ^= '\031';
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
            keyValue2 = 25;
            switch (i % 5) {
                case 0:
                    keyValue2 = 88;
                    break;
                case 1:
                    keyValue2 = 99;
                    break;
                case 2:
                    keyValue2 = 18;
                    break;
                case 3:
                    keyValue2 = 1;
                    break;
            }
            decoded[i] = (char) (decoded[i] ^ keyValue2);
        }
        return new String(decoded).intern();
    }
}
