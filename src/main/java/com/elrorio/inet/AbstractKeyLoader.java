/*
 * Turns the bytes of a text key file into a KeyPair. parseKeyPair calls parseKeyFile, which keeps
 * the lines between a begin marker and an end marker that both name the subclass's key type. It
 * reads the cipher and IV header values and Base64-decodes the remaining body into an
 * EncryptedValue. If that value reports itself encrypted, it is decrypted using the passphrase,
 * the IV and the CipherRegistry filled in the constructor. The subclass then turns the plain value
 * into a KeyPairSpec through decodeKeyData, and that spec generates the pair.
 */
package com.elrorio.inet;

import com.elrorio.inet.CipherFactory.CipherRegistry;
import com.elrorio.inet.util.Base64;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply getKeyType, which must match the type named in both marker lines, and
 * decodeKeyData, which interprets the decrypted body.
 */
public abstract class AbstractKeyLoader implements KeyPairParser {

    /**
     * Prefix that findHeaderValue looks for; the trimmed text after it is split to get the cipher
     * mode.
     */
    private static final String cipherHeader;
    /**
     * Prefix of the IV header line; its value is split into a padding part and a hex-encoded IV.
     */
    private static final String ivHeader;

    /**
     * Completes both marker patterns: the first line must start with beginPrefix + getKeyType() +
     * markerSuffix, and the last line must start with endPrefix + getKeyType() + markerSuffix.
     */
    private static final String markerSuffix;
    private static final String beginPrefix;
    private static final String endPrefix;
    /**
     * Serves as the split separator, as the fallback when a header or cipher mode is absent, and
     * as the pattern that decodeBody uses to skip the leading lines.
     */
    private static final String blankValue = "";
    private static final String emptyValue = "";
    /**
     * Charset used by parseKeyFile to turn the raw key-file bytes into text before reading lines.
     */
    private static final String charsetName;

    private final Base64 base64 = new Base64();
    /**
     * Each instance has its own registry; it is passed to EncryptedValue.decrypt and holds the one
     * entry the constructor registers.
     */
    private final CipherRegistry keyDecrypter = new CipherRegistry();

    // When non-zero, the parsing loops stop after their first pass.
    public static int singlePass;

    /**
     * strings[0] is the default padding, strings[1] is the message for every format failure, and
     * strings[2] and strings[3] are the names given to the registry.
     */
    private static final String[] strings;

    static {
        // The constants are decoded once, when the class loads, so every instance shares them.
        ivHeader = xorDecode(xorChars(""));
        cipherHeader = xorDecode(xorChars(""));
        markerSuffix = xorDecode(xorChars(""));
        charsetName = xorDecode(xorChars(""));
        beginPrefix = xorDecode(xorChars(""));
        endPrefix = xorDecode(xorChars(""));
        String[] s = new String[4];
        s[0] = xorDecode(xorChars(""));
        s[1] = xorDecode(xorChars(""));
        s[2] = xorDecode(xorChars(""));
        s[3] = xorDecode(xorChars(""));
        strings = s;
    }

    protected AbstractKeyLoader() {
        // Runs for every subclass instance, so decryption is possible only through this single
        // registered entry; the 24 is passed on as it stands.
        keyDecrypter.register(strings[2], strings[3], 24);
    }

    /**
     * Both arguments must be non-null, even for an unencrypted file, because the passphrase is
     * checked before any parsing.
     */
    public KeyPair parseKeyPair(byte[] keyFile, String passphrase) throws CryptoException {
        Assert.notNull(keyFile);
        Assert.notNull(passphrase);

        // parseKeyFile runs outside the try below, so a malformed file reaches the caller as
        // IllegalArgumentException rather than CryptoException.
        EncryptedValue result = parseKeyFile(keyFile);
        try {
            if (result.isEncrypted()) {
                // Pairs the passphrase with the IV taken from the file's IV header.
                PasswordKeyParams decrypterParams = new PasswordKeyParams(passphrase, result.getIv());
                // Replaces result, so decodeKeyData gets the decrypted value when the file was
                // encrypted and the parsed value otherwise.
                result = result.decrypt(keyDecrypter, decrypterParams);
            }
            return decodeKeyData(result).generateKeyPair();
        } catch (IOException e) {
            throw new CryptoException(e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e.getMessage());
        }
    }

    protected abstract String getKeyType();

    protected abstract KeyPairSpec decodeKeyData(EncryptedValue result) throws IOException;

    private EncryptedValue parseKeyFile(byte[] keyFile) {
        try {
            String[] lines = readKeyLines(new String(keyFile, charsetName));
            String cipherLine = findHeaderValue(cipherHeader, lines);
            String[] cipherParts = StringTools.split(cipherLine, blankValue, false);
            // The cipher mode is used only when the split yields at least two parts; one part or
            // none falls back to blankValue.
            String cipherMode = cipherParts.length >= 2 ? cipherParts[0] : blankValue;
            String ivLine = findHeaderValue(ivHeader, lines);
            String[] ivLineParts = StringTools.split(ivLine, blankValue, false);
            // An IV value with fewer than two parts gives padding strings[0] and an empty IV.
            // Otherwise the first part is the padding and the second part is hex-decoded; for
            // example, "0A1B" gives the bytes {0x0A, 0x1B}.
            String padding = ivLineParts.length >= 2 ? ivLineParts[0] : strings[0];
            byte[] iv = ivLineParts.length >= 2 ? decodeHex(ivLineParts[1].trim()) : new byte[0];
            // The body is decoded after the headers, from the same line array, with decodeBody
            // skipping the header run.
            byte[] data = decodeBody(lines);
            return new EncryptedValue(getKeyType(), cipherMode, padding, iv, data);
        } catch (Exception ex) {
            throw new IllegalArgumentException(strings[1]);
        }
    }

    /**
     * Returns the lines between the markers, with both markers excluded.
     */
    private String[] readKeyLines(String keyLines) throws IOException {
        int singlePass = AbstractKeyLoader.singlePass;
        BufferedReader reader = new BufferedReader(new StringReader(keyLines));
        // An empty input makes readLine return null, so startsWith throws; parseKeyFile turns that
        // into its format failure.
        Assert.isTrue(reader.readLine().startsWith(beginPrefix + getKeyType() + markerSuffix), strings[1]);
        List lines = new ArrayList();
        String line = reader.readLine();
        while (line != null) {
            lines.add(line);
            line = reader.readLine();
            if (singlePass != 0) {
                break;
            }
        }
        // The last line read must be the end marker, so trailing text after it fails the check. If
        // only the begin line is present, the list is empty and remove(-1) throws.
        Assert.isTrue(((String) lines.remove(lines.size() - 1)).startsWith(endPrefix + getKeyType() + markerSuffix), strings[1]);
        return (String[]) (String[]) lines.toArray(new String[lines.size()]);
    }

    /**
     * Scans the lines in order and returns the first match. For a header "X:" and the line "X:
     * abc ", the result is "abc"; if no line matches, the result is blankValue.
     */
    private String findHeaderValue(String headerName, String[] lines) {
        int singlePass = AbstractKeyLoader.singlePass;
        for (int i = 0; i < lines.length; ++i) {
            if (lines[i].startsWith(headerName)) {
                return lines[i].substring(headerName.length()).trim();
            }
            if (singlePass != 0) {
                break;
            }
        }
        return blankValue;
    }

    /**
     * Decodes two hex digits per byte; an input of length n gives n/2 bytes.
     */
    private byte[] decodeHex(String input) {
        int singlePass = AbstractKeyLoader.singlePass;
        byte[] output = new byte[input.length() / 2];
        for (int i = 0; i < input.length(); i += 2) {
            // The pair "FF" parses to 255 and is cast to byte -1. An odd-length input throws from
            // substring at the last pair, and a non-hex digit throws NumberFormatException;
            // parseKeyFile catches both.
            output[i / 2] = (byte) Integer.parseInt(input.substring(i, i + 2), 16);
            if (singlePass != 0) {
                break;
            }
        }
        return output;
    }

    /**
     * Skips the leading run of lines that contain blankValue, then joins the rest with no
     * separators before Base64 decoding.
     */
    private byte[] decodeBody(String[] lines) {
        int singlePass = AbstractKeyLoader.singlePass;
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        // This first loop stops at the first line that does not contain blankValue, and the body
        // starts there.
        while (i < lines.length && lines[i].indexOf(blankValue) >= 0) {
            ++i;
            if (singlePass != 0) {
                break;
            }
        }
        while (i < lines.length) {
            buffer.append(lines[i]);
            ++i;
            if (singlePass != 0) {
                break;
            }
        }
        return base64.decode(buffer.toString().toCharArray());
    }

    /**
     * Any two loaders of the same concrete class compare equal, whatever their registry state.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        return getClass().equals(obj.getClass());
    }

    /**
     * Only a one-character input is altered, by XOR with 80; any other input is returned
     * unchanged.
     */
    private static char[] xorChars(String original) {
        char[] cs = original.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char) (cs[0] ^ 80);
        }
        return cs;
    }

    // Undoes the XOR encoding of the string constants with a repeating five-value key.
    private static String xorDecode(char[] encrypted) {
        int n = encrypted.length;
        for (int i = 0; i < n; ++i) {
            char c = encrypted[i];
            int key;
            // The key is chosen by position modulo 5, so the characters at indexes 0, 5 and 10
            // share a key.
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 80;
                    break;
            }
            encrypted[i] = (char) (c ^ key);
        }
        // The array is overwritten in place, and the result is interned so that equal constants
        // share one pooled String.
        return new String(encrypted).intern();
    }
}
