package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Date;

/**
 * A private key entry of a key store file, with its certificate chain.
 * The key password is the key store password unless set apart.
 */
public class JCEKeyPairFile extends JCEFile implements KeyPairImporter, KeyPairExporter {

    private char[] keyPassword;
    private Certificate[] certificateChain;

    public JCEKeyPairFile(String type, String provider, File file, String alias) {
        super(type, provider, file, alias);
    }

    public JCEKeyPairFile(String type, File file, String alias) {
        this(type, null, file, alias);
    }

    public synchronized void setKeyPassword(char[] keyPassword) {
        Assert.notNull(keyPassword);
        this.keyPassword = keyPassword;
    }

    /**
     * @param certificateChain the chain stored with the key instead of the key pair's own
     */
    public synchronized void setCertificateChain(Certificate[] certificateChain) {
        this.certificateChain = certificateChain;
    }

    public synchronized KeyPairRecord getKeyPair() throws IOException {
        KeyStore keyStore = load();
        try {
            Key key = keyStore.getKey(alias, getKeyPassword());
            Certificate[] chain = keyStore.getCertificateChain(alias);
            if (!(key instanceof PrivateKey) || chain == null || chain.length == 0) {
                throw new IOException(alias);
            }
            KeyPair keyPair = new KeyPair(chain[0].getPublicKey(), (PrivateKey) key);
            Date date = keyStore.getCreationDate(alias);
            return date != null ? new KeyPairRecord(keyPair, chain, date) : new KeyPairRecord(keyPair, chain);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    public synchronized void setKeyPair(KeyPairRecord record) throws IOException {
        KeyStore keyStore = create();
        try {
            Certificate[] chain = certificateChain != null ? certificateChain : record.getCertificates();
            keyStore.setKeyEntry(alias, record.getPrivate(), getKeyPassword(), chain);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
        store(keyStore);
    }

    private char[] getKeyPassword() {
        return keyPassword != null ? keyPassword : password;
    }
}
