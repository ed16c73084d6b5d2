package com.elrorio.util.net.ssl;

import javax.net.ssl.SSLContext;

/**
 * Creates SSL contexts.
 */
public interface SSLContextFactory {

    SSLContext create() throws SSLContextFactory$CreationException;

}
