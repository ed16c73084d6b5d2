package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public final class EndpointCodec {

    private static final int ADDRESS_BYTES = 4;
    private static final int PART_COUNT = ADDRESS_BYTES + 2;
    private static final String SEPARATOR = "";
    private static final String errorMessage = decodeString(decodeChars(""));

    public static String encode(AddressPort addressPort) {
        byte[] address = addressPort.getAddressBytes();
        int port = addressPort.getPort();
        StringBuffer asString = new StringBuffer();

        for (int i = 0; i < address.length; i++) {
            asString.append(address[i] & 0xFF);
            asString.append(SEPARATOR);
        }

        asString.append((port >> 8) & 0xFF);
        asString.append(SEPARATOR).append(port & 0xFF);
        return asString.toString();
    }

    public static AddressPort decode(String text) {
        String[] parts = StringTools.split(text, SEPARATOR, false);

        Assert.areEqual(parts.length, PART_COUNT, errorMessage);

        byte[] address = new byte[ADDRESS_BYTES];

        for (int i = 0; i < address.length; i++) {
            address[i] = (byte) Integer.parseInt(parts[i]);
        }

        int port = (Integer.parseInt(parts[ADDRESS_BYTES]) << 8) | Integer.parseInt(parts[ADDRESS_BYTES + 1]);

        return new AddressPort(address, port);
    }

    private EndpointCodec() {
    }

    private static char[] decodeChars(String masked) {
        char[] maskedChars = masked.toCharArray();

        if (maskedChars.length == 1) {
            maskedChars[0] ^= 81;
        }

        return maskedChars;
    }

    private static String decodeString(char[] maskedChars) {
        for (int i = 0, len = maskedChars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    maskedChars[i] ^= 100;
                    break;
                case 1:
                    maskedChars[i] ^= 105;
                    break;
                case 2:
                    maskedChars[i] ^= 52;
                    break;
                case 3:
                    maskedChars[i] ^= 51;
                    break;
                default:
                    maskedChars[i] ^= 81;
                    break;
            }
        }

        return new String(maskedChars).intern();
    }
}
