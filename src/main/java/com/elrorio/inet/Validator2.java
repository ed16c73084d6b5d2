package com.elrorio.inet;

import com.elrorio.inet.message.InetException;
import com.elrorio.inet.message.ProtocolSession;

/**
 * Validates a protocol session.
 */
public interface Validator2 {

    /**
     * Indicates whether the connection was validated.
     *
     * @return whether validation was complete
     */
    boolean isValid();

    /**
     * Validates connection.
     *
     * @param connection connection to validate
     * @throws InetException if any problem has occurred
     */
    void validate(ProtocolSession connection) throws InetException;

}
