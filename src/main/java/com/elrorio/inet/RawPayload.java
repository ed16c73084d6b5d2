/*
 * Counted message wrapping a non-null byte array, delivered to handlers through
 * FileEventHandler.onFile. Its display name and parameter text come from three labels built at
 * class load. The parameter string joins the inherited count with a hex dump of the payload, whose
 * length is first passed through limitLength.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class RawPayload extends CountedMessage {
    private final byte[] payload;
    /**
     * Static, so it is filled at class load, before any instance exists; getName and
     * getParametersString can therefore rely on it.
     */
    private static final String[] messages = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public RawPayload(ServiceContext context, byte[] data) {
        super(context);
        Assert.notNull(data);
        this.payload = data;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    @Override
    public String getName() {
        return messages[0];
    }

    @Override
    public String getParametersString() {
        String text = messages[1];
        text = text + this.count + messages[2];
        // Formats bytes from offset 0, with the length taken from limitLength(payload.length)
        // rather than the raw payload length.
        return text + HexFormat.formatData(this.payload, 0, this.limitLength(this.payload.length));
    }

    @Override
    protected void accept(EventHandler handler) {
        ((FileEventHandler)handler).onFile(this);
    }

    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (1 == chars.length) {
            int first = chars[0];
            chars[0] = (char)(first ^ 126);
        }

        return chars;
    }

    // XOR-decodes an embedded string constant with a five-byte key.
    private static String decodeString(char[] chars) {
        // The same five-value key cycle by i % 5, so the sixth character reuses the first key
        // value.
        for (int i = 0; chars.length > i; i++) {
            int current = chars[i];
            int sourceId = i % 5;
            int keySeed;
            switch (sourceId) {
                case 0:
                    keySeed = 2;
                    break;
                case 1:
                    keySeed = 64;
                    break;
                case 2:
                    keySeed = 76;
                    break;
                case 3:
                    keySeed = 57;
                    break;
                default:
                    keySeed = 126;
            }

            chars[i] = (char)(current ^ keySeed);
        }

        return (new String(chars)).intern();
    }
}
