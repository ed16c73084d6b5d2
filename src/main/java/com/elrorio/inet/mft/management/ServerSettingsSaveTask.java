package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.mft.management.messages.SetDBDriversMsg;
import com.elrorio.inet.mft.management.messages.SetDBDriversMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetEmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetEmailServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetFailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetFailoverServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetManagerConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetSearchingServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetSearchingServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetSecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetSecurityServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.event.EventContext;

import java.util.Properties;

/**
 * Stores the server's global settings that ServerSettingsLoadTask fetches. The management service's binding goes
 * last: the server rebinds the service when it changes.
 */
public final class ServerSettingsSaveTask extends ManagerTask {

    // constants ------------------------------------------------------------------------------------------------------

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new SetSecurityServiceConfigurationMsg$Assembler(),
        new SetDBDriversMsg$Assembler(),
        new SetEmailServiceConfigurationMsg$Assembler(),
        new SetFailoverServiceConfigurationMsg$Assembler(),
        new SetSearchingServiceConfigurationMsg$Assembler(),
        new SetManagerConfigurationMsg$Assembler()
    };

    // variables ------------------------------------------------------------------------------------------------------

    private final ManagerConfiguration managerConfiguration;
    private final SecurityServiceConfiguration securityServiceConfiguration;
    private final String[] drivers;
    private final EmailServiceConfiguration emailConfiguration;
    private final Properties emailProperties;
    private final FailoverServiceConfiguration failoverConfiguration;
    private final SearchingServiceConfiguration searchingConfiguration;

    // setup ----------------------------------------------------------------------------------------------------------

    public ServerSettingsSaveTask(EventContext eventContext, ManagerConfiguration managerConfiguration,
                                  SecurityServiceConfiguration securityServiceConfiguration, String[] drivers,
                                  EmailServiceConfiguration emailConfiguration, Properties emailProperties,
                                  FailoverServiceConfiguration failoverConfiguration,
                                  SearchingServiceConfiguration searchingConfiguration) {
        super(eventContext);
        this.managerConfiguration = managerConfiguration;
        this.securityServiceConfiguration = securityServiceConfiguration;
        this.drivers = drivers;
        this.emailConfiguration = emailConfiguration;
        this.emailProperties = emailProperties;
        this.failoverConfiguration = failoverConfiguration;
        this.searchingConfiguration = searchingConfiguration;
    }

    // AbstractTask helpers -------------------------------------------------------------------------------------------

    @Override
    protected void execute() throws Exception {
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        sendExpectingOk(SetSecurityServiceConfigurationMsg.createOutgoing(socket, securityServiceConfiguration));
        sendExpectingOk(SetDBDriversMsg.createOutgoing(socket, drivers));
        sendExpectingOk(SetEmailServiceConfigurationMsg.createOutgoing(socket, emailConfiguration, emailProperties));
        sendExpectingOk(SetFailoverServiceConfigurationMsg.createOutgoing(socket, failoverConfiguration));
        sendExpectingOk(SetSearchingServiceConfigurationMsg.createOutgoing(socket, searchingConfiguration));
        sendExpectingOk(SetManagerConfigurationMsg.createOutgoing(socket, managerConfiguration));
    }
}
