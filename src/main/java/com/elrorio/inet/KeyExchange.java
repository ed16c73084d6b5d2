package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.security.KeyPair;

/**
 * Base class for key exchange implementations.
 */
public abstract class KeyExchange {

    public static int instanceCount;

    protected final String name;

    protected final CompressionContext keyParams;

    /**
     * Creates a new instance.
     *
     * @param name the name.
     * @param keyParams the key params.
     */
    protected KeyExchange(final String name, final CompressionContext keyParams) {
        Assert.notNull(name);
        Assert.notNull(keyParams);
        this.name = name;
        this.keyParams = keyParams;
    }

    /**
     * Returns the key exchange name.
     *
     * @return the name.
     */
    public String getName() {
        return name;
    }

    /**
     * Opens a key exchange session.
     *
     * @param server the side flag.
     * @param algorithm the algorithm.
     * @return the key deriver.
     * @throws IOException on IO error.
     */
    public abstract KeyDeriver openSession(boolean server, KeyAlgorithm algorithm)
        throws IOException;

    /**
     * Opens a key exchange session using the given key pair.
     *
     * @param keys the key pair to use.
     * @param algorithm the algorithm.
     * @return the key deriver.
     * @throws IOException on IO error.
     */
    public abstract KeyDeriver openKeyPairSession(KeyPair keys, KeyAlgorithm algorithm)
        throws IOException;

}
