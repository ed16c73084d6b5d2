/*
 * Converts one message class to and from its body bytes; MessageChannel picks an assembler by type
 * code or by class and writes the header itself.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ConnectionContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ManagerMsgAssembler {

    int getMessageType();

    Class getMessageClass();

    void store(ManagerMsg managerMsg, OutputStream out) throws IOException;

    ManagerMsg restore(ConnectionContext context, long messageId, InputStream in) throws IOException;

}
