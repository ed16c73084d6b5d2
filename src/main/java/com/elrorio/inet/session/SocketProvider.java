package com.elrorio.inet.session;

import com.elrorio.inet.AbstractSession;
import com.elrorio.inet.ConnectionManager2;

import java.io.IOException;

/**
 * Opens a session channel on a connection and starts a subsystem on it.
 */
public interface SocketProvider {

  AbstractSession open(ConnectionManager2 connection, String subsystem) throws IOException;
}
