package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.messages.SetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetWebConfigurationMsg$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;

/**
 * Stores the web configuration, the login page resources and the logo on the server.
 */
public final class UpdateWebConfigurationRequest extends ManagerTask {

    // constants ------------------------------------------------------------------------------------------------------

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new SetWebConfigurationMsg$Assembler()
    };

    // variables ------------------------------------------------------------------------------------------------------

    private final WebConfiguration configuration;
    private final TaggedProperties[] loginResources;
    private final byte[] logo;

    // setup ----------------------------------------------------------------------------------------------------------

    public UpdateWebConfigurationRequest(EventContext eventContext, WebConfiguration configuration,
                                         TaggedProperties[] loginResources, byte[] logo) {
        super(eventContext);
        Assert.notNull(configuration);
        this.configuration = configuration;
        this.loginResources = loginResources;
        this.logo = logo;
    }

    // AbstractTask helpers -------------------------------------------------------------------------------------------

    @Override
    protected void execute() throws Exception {
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        sendExpectingOk(SetWebConfigurationMsg.createOutgoing(socket, configuration, loginResources, logo));
    }
}
