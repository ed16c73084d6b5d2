package com.elrorio.util.keystore;

import java.io.IOException;

public interface KeyPairExporter {

    void setKeyPair(KeyPairRecord keyPairRecord) throws IOException;
}
