/*
 * Serializes a private key and its certificate chain into an in-memory KeyStore file image. Two
 * factories preset a store type, provider and alias, and the synchronized setters adjust the
 * fields. format then creates an empty store, adds a single key entry protected by the key
 * password, and stores it under the store password. A certificate chain and a non-null alias must
 * be set before format, which otherwise throws IOException.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.KeyStoreTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;

public class JceFileFormat implements PrivateKeyFileFormat
{

    public static JceFileFormat PKCS12()
    {
        // PKCS12 passes a provider name from the table, while JKS below passes null as the
        // provider.
        return new JceFileFormat(strings[4], strings[3], strings[2], new char[0]);
    }

    public static JceFileFormat JKS()
    {
        return new JceFileFormat(strings[6], null, strings[2], new char[0]);
    }

    public JceFileFormat(String type, String provider, String alias, char password[])
    {
        setType(type);
        setProvider(provider);
        setPassword(password);
        setAlias(alias);
        // The entry password starts as an empty array until setKeyPassword replaces it.
        setKeyPassword(new char[0]);
    }

    public synchronized void setType(String type)
    {
        Assert.isValidString(type);
        this.type = type;
    }

    public synchronized void setProvider(String provider)
    {
        this.provider = provider;
    }

    /**
     * The array is kept by reference, so later changes made by the caller show up in the next
     * format call.
     */
    public synchronized void setPassword(char password[])
    {
        Assert.notNull(password);
        this.password = password;
    }

    public synchronized void setAlias(String alias)
    {
        this.alias = alias;
    }

    public synchronized void setKeyPassword(char keyPassword[])
    {
        Assert.notNull(keyPassword);
        this.keyPassword = keyPassword;
    }

    public synchronized void setCertificateChain(Certificate... certificateChain)
    {
        // An empty chain is rejected with the table message; the varargs array is stored as given.
        Assert.isTrue(certificateChain.length > 0, strings[5]);
        this.certificateChain = certificateChain;
    }

    public byte[] format(PrivateKey privateKey)
        throws Exception
    {
        // The constructor accepts a null alias and never sets a chain, so both are checked here
        // before any store is built.
        if(alias == null)
            throw new IOException(strings[1]);
        if(certificateChain == null)
            throw new IOException(strings[0]);
        ByteArrayOutputStream stream = null;
        try
        {
            stream = new ByteArrayOutputStream();
            KeyStore keyStore = KeyStoreTools.create(type, "", provider);
            // keyPassword protects this entry; the password given to store below protects the
            // whole file.
            keyStore.setKeyEntry(alias, privateKey, keyPassword, certificateChain);
            // The store receives a fresh copy of the password chars.
            keyStore.store(stream, new String(password).toCharArray());
            stream.flush();
            return stream.toByteArray();
        }
        finally
        {
            IOTools.close(stream);
        }
    }

    private String type;
    private String provider;
    private char password[];
    private String alias;
    private char keyPassword[];
    private Certificate certificateChain[];
    private static final String strings[];

    static 
    {
        String as[] = new String[7];
        // Builds the seven-entry table: indexes 0 and 1 are format's error messages, 5 the
        // empty-chain message, and 2 to 4 and 6 the factory arguments.
        as[0] = xorCharsToString(xorStringToChars(""));
        as[1] = xorCharsToString(xorStringToChars(""));
        as[2] = xorCharsToString(xorStringToChars(""));
        as[3] = xorCharsToString(xorStringToChars(""));
        as[4] = xorCharsToString(xorStringToChars(""));
        as[5] = xorCharsToString(xorStringToChars(""));
        as[6] = xorCharsToString(xorStringToChars(""));
        strings = as;
    }

    // Decodes an obfuscated string constant.
    private static char[] xorStringToChars(String str) {
        // A one-character input has its only char XORed with 'R'; other lengths pass unchanged.
        int strlen = 0;
        char chars[] = str.toCharArray();
        if (chars.length == 1)
        chars[strlen] ^= 'R';
        return chars;
    }

    private static String xorCharsToString(char[] ca) {
        // XORs chars in place with 'V', '\r', 'R', ' ', 'R' by index mod 5 and interns the result.
        int cl = 0;
        for (; cl < ca.length; cl++) {
            switch (cl % 5) {
                case 0:
                    ca[cl] ^= 'V';
                    break;
                case 1:
                    ca[cl] ^= '\r';
                    break;
                case 2:
                    ca[cl] ^= 'R';
                    break;
                case 3:
                    ca[cl] ^= ' ';
                    break;
                default:
                    ca[cl] ^= 'R';
            }
        }        
        return (new String(ca)).intern();
    }
}
