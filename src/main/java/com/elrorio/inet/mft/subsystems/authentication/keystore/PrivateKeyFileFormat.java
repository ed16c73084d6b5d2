/*
 * Defines one step that turns a private key into the bytes of a file.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore;

import java.security.PrivateKey;

public interface PrivateKeyFileFormat {

    byte[] format(PrivateKey key) throws Exception;
}
