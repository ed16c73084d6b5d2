/*
 * Fetches the web configuration from the server: the configuration object, default cipher names,
 * login resources and logo bytes. Each run sends one request and stores the four parts of the
 * WebConfigurationMsg reply in fields, which the getters return after the task finishes.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.WebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.WebConfigurationMsg$Assembler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;

public final class GetWebConfigurationTask extends ManagerTask {

    // constants ------------------------------------------------------------------------------------------------------

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new GetWebConfigurationMsg$Assembler(),
        new WebConfigurationMsg$Assembler()
    };

    // variables ------------------------------------------------------------------------------------------------------

    private WebConfiguration configuration;
    private String[] defaultCiphers;
    private TaggedProperties[] loginResources;
    private byte[] logo;

    // setup ----------------------------------------------------------------------------------------------------------

    public GetWebConfigurationTask(EventContext eventContext) {
        super(eventContext);
    }

    // queries --------------------------------------------------------------------------------------------------------

    public WebConfiguration getConfiguration() {
        // Null before a successful run, and reset to null when a later run fails.
        return configuration;
    }
    
    public String[] getDefaultCiphers() {
        return defaultCiphers;
    }

    public TaggedProperties[] getLoginResources() {
        return loginResources;
    }

    public byte[] getLogo() {
        return logo;
    }

    // AbstractTask helpers -------------------------------------------------------------------------------------------

    @Override
    protected void execute() throws Exception {
        // Only configuration and loginResources are cleared here; after a failed run,
        // defaultCiphers and logo keep the values of an earlier successful run.
        configuration = null;
        loginResources = null;
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        ManagerMsg msg = sendExpecting(GetWebConfigurationMsg.createOutgoing(socket), WebConfigurationMsg.class);
        // The cast cannot fail, because sendExpecting has already checked that the reply's class
        // is exactly WebConfigurationMsg.
        WebConfigurationMsg wc = (WebConfigurationMsg)msg;
        configuration = wc.getConfiguration();
        defaultCiphers = wc.getDefaultCiphers();
        loginResources = wc.getLoginResources();
        logo = wc.getLogo();
    }
}
