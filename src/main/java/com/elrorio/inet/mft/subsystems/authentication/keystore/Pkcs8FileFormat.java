/*
 * Writes a private key as the raw bytes of its own standard encoding from getEncoded, with no
 * password or wrapping.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore;

import java.security.PrivateKey;

public class Pkcs8FileFormat implements PrivateKeyFileFormat {
    public static int counter;

    public Pkcs8FileFormat() {
    }
    
    public byte[] format(PrivateKey key) {
        return key.getEncoded();
    }

}
