package com.elrorio.inet.session;

import com.elrorio.inet.AbstractSession;
import com.elrorio.inet.ConnectionManager2;

import java.io.IOException;

/**
 * Opens the channel a {@link ParamConnector}'s connections run over.
 */
public interface Opener {

  void setConnection(ConnectionManager2 connection);

  AbstractSession createSession() throws IOException;
}
