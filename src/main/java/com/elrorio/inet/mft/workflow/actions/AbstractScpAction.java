/*
 * Builds an SCP client from the SSH parameters assembled by the SSH base, and turns on debug
 * logging only when createDebugStream returns a stream for the configured debug file.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.transfer.ScpClient;

import java.io.IOException;
import java.io.PrintStream;

public abstract class AbstractScpAction extends AbstractSshAction {

    protected ScpClient createScp() throws IOException {
        ScpClient scp = new ScpClient(getSshParameters());
        PrintStream debugStream = createDebugStream();
        if (debugStream != null) {
            scp.setDebugLogging(true);
            scp.setLogStream(debugStream);
        }

        return scp;
    }

}
