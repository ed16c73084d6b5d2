/*
 * Converts an EncodedPayload to a delimited text form and back. encode writes the mode, the byte
 * count, each byte as an unsigned number, the checksum length 2 and the checksum's two low bytes
 * high first, all joined by SEPARATOR; decode splits on SEPARATOR and reads the same fields by
 * position.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public final class PayloadStrings {

    private static final String SEPARATOR = "";
    private static final String CHECKSUM_LENGTH_MESSAGE = decodeString(prepareChars(""));


    public static String encode(final EncodedPayload payload) {
        final byte[] payloadBytes = payload.getBytes();
        final int checksum = payload.getChecksum();
        final StringBuffer buffer = new StringBuffer();

        buffer.append(payload.getMode());
        buffer.append(SEPARATOR);

        buffer.append(payloadBytes.length);
        for (int i = 0; i < payloadBytes.length; i++) {
            buffer.append(SEPARATOR);
            // Masking with 0xFF writes each byte as a value from 0 to 255, so byte -1 appears as
            // 255.
            buffer.append(payloadBytes[i] & 0xFF);
        }

        buffer.append(SEPARATOR);
        // Checksum length field; decode rejects any other value.
        buffer.append(2);

        buffer.append(SEPARATOR);
        // Only the low 16 bits of the checksum are kept: 0x1234 writes 18 and then 52, and any
        // higher bits are dropped.
        buffer.append((checksum >> 8) & 0xFF);

        buffer.append(SEPARATOR);
        buffer.append(checksum & 0xFF);

        return buffer.toString();
    }

    public static EncodedPayload decode(final String data) {
        final String[] parts = StringTools.split(data, SEPARATOR, false);

        final TransferMode mode = TransferMode.fromString(parts[0]);
        // Fields are positional: with length n, the bytes are at parts[2] through parts[n+1], the
        // checksum length is at parts[n+2], and the checksum bytes follow it.
        final int payloadLength = Integer.parseInt(parts[1]);
        final byte[] payloadBytes = new byte[payloadLength];
        for (int i = 0, offset = 2; i < payloadBytes.length; i++) {
            // Casting back to byte undoes the 0xFF mask, so 255 becomes -1.
            payloadBytes[i] = (byte) Integer.parseInt(parts[i + offset]);
        }

        int checksumLength = Integer.parseInt(parts[payloadLength + 2]);
        Assert.areEqual(checksumLength, 2L, CHECKSUM_LENGTH_MESSAGE);
        int checksum = 0;
        int startIndex = payloadLength + 3;
        for (int i = 0; i < checksumLength; i++) {
            // Bytes are combined high first: 18 and 52 give (18 << 8) | 52 = 4660, which is
            // 0x1234.
            checksum = (checksum << 8) | ((Integer.parseInt(parts[i + startIndex]) & 0xFF));
        }

        return new EncodedPayload(payloadBytes, checksum, mode);
    }

    private PayloadStrings() {
    }

    private static char[] prepareChars(final String data) {
        final char[] dataChars = data.toCharArray();
        if (dataChars.length == 1) {
            dataChars[0] = ((char) (dataChars[0] ^ 50));
        }
        return dataChars;
    }

    private static String decodeString(final char[] data) {
        for (int i = 0, length = data.length; i < length; i++) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 23;
                    break;
                case 1:
                    c = 25;
                    break;
                case 2:
                    c = 125;
                    break;
                case 3:
                    c = 39;
                    break;
                default:
                    c = 50;
                    break;
            }
            data[i] = ((char) (data[i] ^ c));
        }
        return new String(data).intern();
    }

}
