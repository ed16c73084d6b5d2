/*
 * Request event that carries an EncodedPayload on a connection context and is delivered only to
 * TransferEventHandler5 handlers. Its name and the prefix of its parameter text come from a
 * strings table built at class load, and the parameter text ends with the payload rendered by
 * PayloadStrings.encode.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class EncodedMessage extends BaseRequest {

    private final EncodedPayload payload;

    /**
     * Index 0 is the name and index 1 the prefix of the parameters string.
     */
    private static final String[] strings = {decodeString(prepareChars("")), decodeString(prepareChars(""))};

    public EncodedMessage(final ConnectionContext protocolContext, final EncodedPayload payload) {
        super(protocolContext);
        // Checked after super, so getParametersString can rely on a non-null payload.
        Assert.notNull(payload);
        this.payload = payload;
    }

    public EncodedPayload getPayload() {
        return this.payload;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // For example, bytes 1 and -1 with checksum 0x1234 render after this prefix as the mode,
        // 2, 1, 255, 2, 18, 52, joined by the PayloadStrings separator.
        return strings[1] + PayloadStrings.encode(payload);
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((TransferEventHandler5) eventHandler).onTransferEvent(this);
    }

    private static char[] prepareChars(final String data) {
        char[] dataChars = data.toCharArray();
        if (dataChars.length == 1) {
            dataChars[0] = ((char) (dataChars[0] ^ 44));
        }
        return dataChars;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5, then interns the
     * resulting string.
     */
    private static String decodeString(final char[] data) {
        for (int i = 0, length = data.length; i < length; i++) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 107;
                    break;
                case 1:
                    c = 107;
                    break;
                case 2:
                    c = 40;
                    break;
                case 3:
                    c = 16;
                    break;
                default:
                    c = 44;
                    break;
            }
            data[i] = ((char) (data[i] ^ c));
        }
        return new String(data).intern();
    }

}
