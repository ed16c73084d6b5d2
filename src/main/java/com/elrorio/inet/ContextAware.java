package com.elrorio.inet;

/**
 * A part of an SSH session (key exchange, host key, authentication, service) that sets itself up
 * in a connection's context once it is chosen.
 */
public interface ContextAware {

    /**
     * Sets this part up in the given connection context.
     *
     * @param context the connection context
     * @return <code>true</code> if it is set up
     */
    boolean install(ServiceContext context);
}
