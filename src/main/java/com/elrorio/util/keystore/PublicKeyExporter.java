/*
 * Contract for saving one public key record, reporting failures as IOException.
 */
package com.elrorio.util.keystore;

import java.io.IOException;

public interface PublicKeyExporter {

    void setPublicKey(PublicKeyRecord publicKeyRecord) throws IOException;
}
