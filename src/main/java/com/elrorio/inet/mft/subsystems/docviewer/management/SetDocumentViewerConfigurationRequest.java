/*
 * Manager task that sends a configuration to the remote side. execute opens a connection,
 * registers the codec for the set message, and sends a message built from the configuration given
 * at construction. It then waits for an ok reply through sendExpectingOk. The task produces no
 * result of its own, and getConfiguration only returns what was given to the constructor.
 */
package com.elrorio.inet.mft.subsystems.docviewer.management;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.subsystems.docviewer.DocumentViewerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

public final class SetDocumentViewerConfigurationRequest extends ManagerTask {
    private static final ManagerMsgAssembler[] ASSEMBLERS;
    /**
     * Fixed and non-null from construction onward, so repeated runs of execute send the same
     * values.
     */
    private final DocumentViewerConfiguration configuration;

    public SetDocumentViewerConfigurationRequest(EventContext context, DocumentViewerConfiguration configuration) {
        super(context);
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public DocumentViewerConfiguration getConfiguration() {
        return this.configuration;
    }

    @Override
    protected void execute() throws Exception {
        int count = SetDocumentViewerConfigurationMsg.invocationCount;
        final ConnectionContext context = this.createConnection();
        // Only the type 207 assembler is registered here; the reply is checked by sendExpectingOk
        // rather than decoded as a configuration.
        this.registerAssemblers(context, SetDocumentViewerConfigurationRequest.ASSEMBLERS);
        // A new message, with its own id from the connection, is created on every execute call.
        this.sendExpectingOk(SetDocumentViewerConfigurationMsg.createOutgoing(context, this.configuration));
        if (AbstractEvent.counter != 0) {
            count++;
            SetDocumentViewerConfigurationMsg.invocationCount = count;
        }
    }

    static {
        // Shared by every instance and registered on each new connection.
        ASSEMBLERS = new ManagerMsgAssembler[] { new SetDocumentViewerConfigurationMsg$Assembler() };
    }
}
