package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.mft.management.messages.DBDriversMsg;
import com.elrorio.inet.mft.management.messages.DBDriversMsg$Assembler;
import com.elrorio.inet.mft.management.messages.EmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.EmailServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.FailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.FailoverServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetDBDriversMsg;
import com.elrorio.inet.mft.management.messages.GetDBDriversMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetEmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetEmailServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetFailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetFailoverServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetManagerConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetSearchingServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetSearchingServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetSecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetSecurityServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.ManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.ManagerConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SearchingServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SearchingServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SecurityServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.inet.ServiceContext;
import com.elrorio.util.event.EventContext;

import java.util.Properties;

/**
 * Fetches the server's global settings: the management service's binding and its security, the database drivers,
 * the e-mail service with its texts, failover and searching.
 */
public final class ServerSettingsLoadTask extends ManagerTask {

    // constants ------------------------------------------------------------------------------------------------------

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new GetManagerConfigurationMsg$Assembler(),
        new ManagerConfigurationMsg$Assembler(),
        new GetSecurityServiceConfigurationMsg$Assembler(),
        new SecurityServiceConfigurationMsg$Assembler(),
        new GetDBDriversMsg$Assembler(),
        new DBDriversMsg$Assembler(),
        new GetEmailServiceConfigurationMsg$Assembler(),
        new EmailServiceConfigurationMsg$Assembler(),
        new GetFailoverServiceConfigurationMsg$Assembler(),
        new FailoverServiceConfigurationMsg$Assembler(),
        new GetSearchingServiceConfigurationMsg$Assembler(),
        new SearchingServiceConfigurationMsg$Assembler()
    };

    // variables ------------------------------------------------------------------------------------------------------

    private ManagerConfiguration managerConfiguration;
    private SecurityServiceConfiguration securityServiceConfiguration;
    private String[] drivers;
    private EmailServiceConfiguration emailConfiguration;
    private Properties emailProperties;
    private FailoverServiceConfiguration failoverConfiguration;
    private SearchingServiceConfiguration searchingConfiguration;

    // setup ----------------------------------------------------------------------------------------------------------

    public ServerSettingsLoadTask(EventContext eventContext) {
        super(eventContext);
    }

    // queries --------------------------------------------------------------------------------------------------------

    public ManagerConfiguration getManagerConfiguration() {
        return managerConfiguration;
    }

    public SecurityServiceConfiguration getSecurityServiceConfiguration() {
        return securityServiceConfiguration;
    }

    public String[] getDrivers() {
        return drivers;
    }

    public EmailServiceConfiguration getEmailConfiguration() {
        return emailConfiguration;
    }

    public Properties getEmailProperties() {
        return emailProperties;
    }

    public FailoverServiceConfiguration getFailoverConfiguration() {
        return failoverConfiguration;
    }

    public SearchingServiceConfiguration getSearchingConfiguration() {
        return searchingConfiguration;
    }

    // AbstractTask helpers -------------------------------------------------------------------------------------------

    @Override
    protected void execute() throws Exception {
        ServiceContext socket = createConnection();
        registerAssemblers(socket, assemblers);
        managerConfiguration = ((ManagerConfigurationMsg) sendExpecting(GetManagerConfigurationMsg.createOutgoing(socket),
                ManagerConfigurationMsg.class)).getConfiguration();
        securityServiceConfiguration = ((SecurityServiceConfigurationMsg) sendExpecting(
                GetSecurityServiceConfigurationMsg.createOutgoing(socket), SecurityServiceConfigurationMsg.class)).getConfiguration();
        drivers = ((DBDriversMsg) sendExpecting(GetDBDriversMsg.createOutgoing(socket), DBDriversMsg.class)).getDrivers();
        EmailServiceConfigurationMsg email = (EmailServiceConfigurationMsg) sendExpecting(
                GetEmailServiceConfigurationMsg.createOutgoing(socket), EmailServiceConfigurationMsg.class);
        emailConfiguration = email.getConfiguration();
        emailProperties = email.getProperties();
        failoverConfiguration = ((FailoverServiceConfigurationMsg) sendExpecting(
                GetFailoverServiceConfigurationMsg.createOutgoing(socket), FailoverServiceConfigurationMsg.class)).getConfiguration();
        searchingConfiguration = ((SearchingServiceConfigurationMsg) sendExpecting(
                GetSearchingServiceConfigurationMsg.createOutgoing(socket), SearchingServiceConfigurationMsg.class)).getConfiguration();
    }
}
