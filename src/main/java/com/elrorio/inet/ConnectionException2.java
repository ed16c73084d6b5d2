package com.elrorio.inet;

import java.io.IOException;

/**
 * The remote end answered a connection step (key exchange, authentication, prompts) with
 * something other than what the step needs.
 */
public class ConnectionException2 extends IOException {

    public ConnectionException2() {
    }

    public ConnectionException2(String message) {
        super(message);
    }
}
