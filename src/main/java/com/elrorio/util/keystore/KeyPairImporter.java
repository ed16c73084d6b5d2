package com.elrorio.util.keystore;

import java.io.IOException;

public interface KeyPairImporter {

    KeyPairRecord getKeyPair() throws IOException;
}
