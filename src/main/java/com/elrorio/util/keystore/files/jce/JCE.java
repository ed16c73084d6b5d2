package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.keystore.files.KeyStoreCertificateChainFile;
import com.elrorio.util.keystore.files.KeyStoreCertificateFile;
import com.elrorio.util.keystore.files.KeyStoreFile;
import com.elrorio.util.keystore.files.KeyStoreKeyPairFile;
import com.elrorio.util.keystore.files.PEMCertificateChainFile;
import com.elrorio.util.keystore.files.PEMCertificateFile;
import com.elrorio.util.keystore.files.PEMPublicKeyFile;
import com.elrorio.util.keystore.files.PKCS8KeyPairFile;
import com.elrorio.util.keystore.files.RawCertificateChainFile;
import com.elrorio.util.keystore.files.RawCertificateFile;
import com.elrorio.util.keystore.files.RawPublicKeyFile;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;

/**
 * A JCE helper class.
 */
public class JCE {

    //objects
    private static final String[] strings = {
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };


    /**
     * A factory method for creating a key store file.
     * @param source the source
     * @param password the key store's password
     * @return a key store file with the specified source and password
     */
    public static DataSourceFile<KeyStore> keyStoreFile(DataSource source, String password) {
        return new KeyStoreFile(source, password, new JCEKeyStoreReader(strings[4], null), new JCEKeyStoreReader(strings[3], strings[5]));
    }

    
    /**
     * A factory method for creating a key store certificate file.
     * @param source the source
     * @param password the key store's password
     * @param alias the entry alias
     * @return a key store certificate file with the specified source, password, and alias
     */
    public static DataSourceFile<Certificate> keyStoreCertificateFile(DataSource source, String password, String alias) {
        return new KeyStoreCertificateFile(keyStoreFile(source, password), alias);
    }

    
    /**
     * A factory method for creating a PEM certificate file.
     * @param source the source
     * @return a PEM certificate file with the specified source
     */
    public static DataSourceFile<Certificate> pemCertificateFile(DataSource source) {
        return new PEMCertificateFile(source, new JCECertificateReader(strings[0], null));
    }

    
    /**
     * A factory method for creating a raw certificate file.
     * @param source the source
     * @return a raw certificate file with the specified source
     */
    public static DataSourceFile<Certificate> rawCertificateFile(DataSource source) {
        return new RawCertificateFile(source, new JCECertificateReader(strings[0], null));
    }

    
    /**
     * A factory method for creating a key store certificate chain file.
     * @param source the source
     * @param password the key store's password
     * @param alias the entry alias
     * @return a key store certificate chain file with the specified source, password, and alias
     */
    public static DataSourceFile<Certificate[]> keyStoreCertificateChainFile(DataSource source, String password, String alias) {
        return new KeyStoreCertificateChainFile(keyStoreFile(source, password), alias);
    }

    
    /**
     * A factory method for creating a PEM certificate chain file.
     * @param source the source
     * @return a PEM certificate chain file with the specified source
     */
    public static DataSourceFile<Certificate[]> pemCertificateChainFile(DataSource source) {
        return new PEMCertificateChainFile(source, new JCECertificateChainReader(strings[0], null));
    }

    
    /**
     * A factory method for creating a raw certificate chain file.
     * @param source the source
     * @return a raw certificate chain file with the specified source
     */
    public static DataSourceFile<Certificate[]> rawCertificateChainFile(DataSource source) {
        return new RawCertificateChainFile(source, new JCECertificateChainReader(strings[0], null));
    }

    
    /**
     * A factory method for creating a PEM public key file.
     * @param source the source
     * @return a PEM public key file with the specified source
     */
    public static DataSourceFile<PublicKey> pemPublicKeyFile(DataSource source) {
        return new PEMPublicKeyFile(source, new JCEPublicKeyReader(strings[2], null), new JCEPublicKeyReader(strings[1], null));
    }

    
    /**
     * A factory method for creating a raw public key file.
     * @param source the source
     * @return a raw public key file with the specified source
     */
    public static DataSourceFile<PublicKey> rawPublicKeyFile(DataSource source) {
        return new RawPublicKeyFile(source, new JCEPublicKeyReader(strings[2], null), new JCEPublicKeyReader(strings[1], null));
    }

    
    /**
     * A factory method for creating an SSH RSA public key file.
     * @param source the source
     * @return an SSH RSA public key file with the specified source
     */
    public static DataSourceFile<PublicKey> sshRSAPublicKeyFile(DataSource source) {
        return new SshRSAPublicKeyFile(source, null);
    }

    
    /**
     * A factory method for creating an SSH DSA public key file.
     * @param source the source
     * @return an SSH DSA public key file with the specified source
     */
    public static DataSourceFile<PublicKey> sshDSAPublicKeyFile(DataSource source) {
        return new SshDSAPublicKeyFile(source, null);
    }

    
    /**
     * A factory method for creating a PKCS8 file.
     * @param source the source
     * @return a PKCS8 file with the specified source
     */
    public static DataSourceFile<KeyPair> pkcs8File(DataSource source) {
        return new PKCS8KeyPairFile(source, new RSAKeyPairReader(null), new DSAKeyPairReader(null));
    }


    /**
     * A factory method for creating a key store key pair file.
     * @param source the source
     * @param password the key store's password
     * @param keyPassword the key's password
     * @param alias the entry alias
     * @return a key store key pair file with the specified source, password, key password, and alias
     */
    public static DataSourceFile<KeyPair> keyStoreKeyPairFile(DataSource source, String password, String keyPassword, String alias) {
        return new KeyStoreKeyPairFile(keyStoreFile(source, password), keyPassword, alias);
    }
    
    
    //ctor 
    private JCE() {
    }


    //utils
    // single-character strings get an extra XOR on their first char
    private static char[] xorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x5d;
        }
        return cs;
    }

    // XORs each char with a key chosen by its position modulo 5
    private static String decodeString(char[] chars) {
        for (int ci = 0; ci < chars.length; ci++) {
            int key;
            switch (ci % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[ci] = (char) (chars[ci] ^ key);
        }

        return new String(chars).intern();
    }

}
