/*
 * Decides whether the stored license key is acceptable and collects text explaining any rejection.
 * isValid XORs the key, reads four tokens (type, number, generation time, expiry time) and checks
 * the dates. It builds messages from the strings table, which is filled at class load by the two
 * XOR helpers, and appends them to a buffer that getMessages returns. Nothing clears that buffer,
 * so text from repeated calls accumulates.
 */
package com.elrorio.util;

import java.util.Date;
import java.util.StringTokenizer;

public class LicenseChecker {

    /**
     * Static fields are initialized before any instance field, so strings[9] is already built
     * here.
     */
    private String licenseKey = strings[9];
    private char xorKey = 'j';

    private StringBuffer messages = new StringBuffer();

    private static final String[] strings =
            {xorToString(toXorChars("")), xorToString(toXorChars("")),
                    xorToString(toXorChars("")), xorToString(toXorChars(""))
                    , xorToString(toXorChars("")), xorToString(toXorChars("")),
                    xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
                    xorToString(toXorChars(""))};

    public boolean isValid() {
        boolean valid = true;
        boolean expired = false;

        String licType = null;
        String licNumber = null;
        Date currentDate = null;
        Date expireDate = null;
        Date generateDate = null;

        try {
            // A nine-character key ending with strings[8] is accepted at once, before any decoding
            // or date checks.
            if (licenseKey.length() == 9 && licenseKey.endsWith(strings[8])) {
                return true;
            }

            String plainText = decrypt(licenseKey, xorKey);
            StringTokenizer st = new StringTokenizer(plainText, "");

            // Tokens are read in order as type, number, generation time and expiry time, the last
            // two in epoch milliseconds; any other count marks the key invalid.
            if (st.countTokens() == 4) {
                licType = st.nextToken();
                licNumber = st.nextToken();
                try {
                    generateDate = new Date(Long.parseLong(st.nextToken()));
                    expireDate = new Date(Long.parseLong(st.nextToken()));
                    currentDate = new Date();

                    if (expireDate.before(generateDate)) {
                        valid = false;
                        messages.append(strings[0] + expireDate.toString() + strings[7]);
                    }

                    if (licNumber.equals("")) {
                        if (currentDate.after(expireDate)) {
                            expired = true;
                        } else if ((expireDate.getTime() - currentDate.getTime()) > 60 * 24 * 3600 * 1000L) {
                            valid = false;
                            messages.append(strings[5] + currentDate.toString() + strings[4]);
                        }
                    }

                } catch (NumberFormatException ne) {
                    valid = false;
                }
            } else {
                valid = false;
            }

        } catch (Exception e) {
            valid = false;
        }

        // Expiry is reported before other invalidity; expireDate is non-null here because expired
        // is set only after both dates parse.
        if (expired) {
            messages.append(strings[3] + licType + strings[1]);
            messages.append(expireDate.toString());
            messages.append(strings[2]);
            return false;

        } else if (!valid) {
            messages.append(strings[3] + licType + strings[6]);
            return false;
        }

        return true;
    }

    /**
     * XOR with the same key undoes itself, so encrypt and decrypt reverse each other; with key 'j'
     * (0x6A), 'A' (0x41) becomes 0x2B.
     */
    public String encrypt(String s, char key) {
        char[] toBeEncrypted = s.toCharArray();
        for (int i = 0; i < toBeEncrypted.length; i++) {
            toBeEncrypted[i] ^= key;
        }
        return new String(toBeEncrypted);
    }

    public String decrypt(String s, char key) {
        char[] toBeDecrypted = s.toCharArray();
        for (int i = 0; i < toBeDecrypted.length; i++) {
            toBeDecrypted[i] ^= key;
        }
        return new String(toBeDecrypted);
    }

    public String getMessages() {
        return messages.toString();
    }

    /**
     * Only a one-character string is changed, XORed with 68.
     */
    private static char[] toXorChars(final String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (68 ^ 0);
        }
        return chars;
    }

    /**
     * Each character is XORed with one of five keys picked by index mod 5, so index 6 uses the
     * case 1 key; the result is interned.
     */
    private static String xorToString(final char[] chars) {
        int j;
        for (int i = 0; (j = chars.length) > i; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 91;
                    continue;
                case 1:
                    chars[i] ^= 46;
                    continue;
                case 2:
                    chars[i] ^= 56;
                    continue;
                case 3:
                    chars[i] ^= 62;
                    continue;
                default:
                    chars[i] ^= 68;
            }
        }
        return new String(chars).intern();
    }

}
