/*
 * Manager task that fetches the remote document viewer configuration. execute opens a connection
 * and registers the codecs for both the request and the reply. It then sends a get message, waits
 * for a DocumentViewerConfigurationMsg, and stores that message's configuration. Callers read the
 * result through getConfiguration after the task has run.
 */
package com.elrorio.inet.mft.subsystems.docviewer.management;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.subsystems.docviewer.DocumentViewerConfiguration;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

public class GetDocumentViewerConfigurationRequest extends ManagerTask {
    private static final ManagerMsgAssembler[] ASSEMBLERS;
    /**
     * Holds null until an execute call completes; it is not final because execute fills it.
     */
    private DocumentViewerConfiguration configuration;

    public GetDocumentViewerConfigurationRequest(EventContext context) {
        super(context);
    }

    public DocumentViewerConfiguration getConfiguration() {
        return this.configuration;
    }

    @Override
    protected void execute() throws Exception {
        int count = SetDocumentViewerConfigurationMsg.invocationCount;
        // Cleared first so that a failed run leaves null instead of the result of an earlier run.
        this.configuration = null;
        final ConnectionContext context = this.createConnection();
        // Both assemblers are needed: one encodes the outgoing request (type 205) and the other
        // decodes the configuration reply (type 206).
        this.registerAssemblers(context, GetDocumentViewerConfigurationRequest.ASSEMBLERS);
        // sendExpecting is given the reply class, and its result is cast to that same class to
        // reach the configuration.
        final DocumentViewerConfigurationMsg config = (DocumentViewerConfigurationMsg)this.sendExpecting(GetDocumentViewerConfigurationMsg.createOutgoing(context), DocumentViewerConfigurationMsg.class);
        this.configuration = config.getConfiguration();
        if (count != 0) {
            AbstractEvent.counter++;
        }
    }

    static {
        // Shared by every instance and registered on each new connection.
        ASSEMBLERS = new ManagerMsgAssembler[] { new GetDocumentViewerConfigurationMsg$Assembler(), new DocumentViewerConfigurationMsg$Assembler() };
    }
}
