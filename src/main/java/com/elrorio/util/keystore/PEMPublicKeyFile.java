/*
 * Stores a public key as Base64 text between a fixed opening and closing line, and reads it back
 * by scanning the file for a block, decoding it and rebuilding the key with a KeyFactory.
 * Rebuilding tries two algorithm names in turn through restoreKey and generateKey, and a block
 * that neither accepts is skipped so a later block in the same file can still match.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

public class PEMPublicKeyFile implements PublicKeyImporter, PublicKeyExporter {

    private String provider;
    protected File file;

    /**
     * Fixed strings made at class load: 0 and 1 are the lines written around the key, 4 and 6 the
     * markers sought when reading, 2 and 3 the algorithm names tried, and 5 the message when no
     * key is found.
     */
    private static final String[] encodedStrings = {
            decryptString(toMaskedChars("")),
            decryptString(toMaskedChars("")),
            decryptString(toMaskedChars("")),
            decryptString(toMaskedChars("")),
            decryptString(toMaskedChars("")),
            decryptString(toMaskedChars("")),
            decryptString(toMaskedChars(""))
    };

    public PEMPublicKeyFile(String provider, File file) {
        setProvider(provider);
        setFile(file);
    }

    /**
     * A null provider makes generateKey use the default provider lookup.
     */
    public PEMPublicKeyFile(File file) {
        this(null, file);
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public synchronized File getFile() {
        return file;
    }

    public synchronized void setFile(File file) {
        Assert.notNull(file);

        this.file = file;
    }

    public synchronized PublicKeyRecord getPublicKey() throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));

        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // A line containing the start marker anywhere begins a block; lines before it are
                // ignored.
                if (line.indexOf(encodedStrings[4]) != -1) {
                    StringBuffer sb = new StringBuffer();

                    // Collects lines until one contains the end marker or the file ends, so a
                    // block without an end marker takes the rest of the file.
                    while ((line = reader.readLine()) != null) {

                        if (line.indexOf(encodedStrings[6]) != -1) {
                            break;
                        }
                        else {
                            sb.append(line.trim());
                        }

                        if (KeyPairRecord.loopGuard != 0) {
                            break;
                        }
                    }

                    PublicKey key = restoreKey(Base64Format.parseData(sb.toString()));

                    // A null key means neither algorithm accepted this block, so scanning
                    // continues with the next start marker.
                    if (key != null) {
                        return new PublicKeyRecord(key);
                    }

                    if (KeyPairRecord.loopGuard != 0) {
                        break;
                    }
                }
            }
            // Reached when the file ends without yielding a usable key, including when the file is
            // empty.
            throw(new IOException(encodedStrings[5]));
        }
        finally {
            IOTools.close(reader);
        }
    }

    public synchronized void setPublicKey(PublicKeyRecord publicKeyRecord) throws IOException {
        // FileWriter truncates the file, so the written key replaces earlier contents.
        BufferedWriter outputStream = new BufferedWriter(new FileWriter(file));

        try {
            outputStream.write(encodedStrings[0]);
            outputStream.newLine();
            // For standard keys getEncoded returns the X.509 SubjectPublicKeyInfo bytes, the same
            // form restoreKey wraps in an X509EncodedKeySpec.
            outputStream.write(Base64Format.formatData(publicKeyRecord.getKey().getEncoded()));
            outputStream.newLine();
            outputStream.write(encodedStrings[1]);
            outputStream.newLine();
        }
        finally {
            IOTools.close(outputStream);
        }
    }

    private PublicKey restoreKey(byte[] encodedKey) throws IOException {
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encodedKey);

            // Tries the algorithm in entry 3 first and entry 2 only when that gives null.
            PublicKey key = generateKey(keySpec, encodedStrings[3]);

            if (key == null) {
                key = generateKey(keySpec, encodedStrings[2]);
            }

            return key;
        }
        catch (Exception exception) {
            throw(IOTools.ioException(exception));
        }
    }

    /**
     * Returns null on any failure, such as an unknown algorithm or a key spec the factory rejects,
     * which is what lets restoreKey try the next algorithm.
     */
    private PublicKey generateKey(KeySpec keySpec, String algorithm) {
        try {
            KeyFactory keyFactory = (StringTools.isValidString(provider) ?
                KeyFactory.getInstance(algorithm, provider) : KeyFactory.getInstance(algorithm));

            return keyFactory.generatePublic(keySpec);
        }
        catch (Exception exception) {
            return null;
        }
    }

    private static char[] toMaskedChars(String string) {
        char chars[] = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= (52 ^ 0);
        }

        return chars;
    }

    private static String decryptString(char[] chars) {
        for (int i=0, n=chars.length; i<n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= (110 ^ 0);
                    break;
                case 1:
                    chars[i] ^= (71 ^ 0);
                    break;
                case 2:
                    chars[i] ^= (99 ^ 0);
                    break;
                case 3:
                    chars[i] ^= (6 ^ 0);
                    break;
                default:
                    chars[i] ^= (52 ^ 0);
                    break;
            }
        }

        return new String(chars).intern();
    }
}
