package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.KeyPairRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;

/**
 * A PKCS#12 file read with the given provider: its first private key entry, with the certificate chain.
 */
public final class PKCS12KeyPairFile implements KeyPairImporter {

    private final Provider provider;
    private final File file;
    private final char[] password;

    public PKCS12KeyPairFile(Provider provider, File file, char[] password) {
        Assert.notNull(provider);
        Assert.notNull(file);
        Assert.notNull(password);
        this.provider = provider;
        this.file = file;
        this.password = password;
    }

    public KeyPairRecord getKeyPair() throws IOException {
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12", provider);
            InputStream in = new FileInputStream(file);
            try {
                keyStore.load(in, password);
            } finally {
                in.close();
            }
            for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();) {
                String alias = aliases.nextElement();
                if (!keyStore.isKeyEntry(alias)) {
                    continue;
                }
                Key key = keyStore.getKey(alias, password);
                Certificate[] chain = keyStore.getCertificateChain(alias);
                if (!(key instanceof PrivateKey) || chain == null || chain.length == 0) {
                    continue;
                }
                KeyPair keyPair = new KeyPair(chain[0].getPublicKey(), (PrivateKey) key);
                Date date = keyStore.getCreationDate(alias);
                return date != null ? new KeyPairRecord(keyPair, chain, date) : new KeyPairRecord(keyPair, chain);
            }
            throw new IOException(file.getPath());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }
}
