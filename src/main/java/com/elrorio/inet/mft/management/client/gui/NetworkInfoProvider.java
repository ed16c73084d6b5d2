package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.management.GetWebConfigurationTask;
import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.inet.mft.management.client.ClientConnector;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.licensing.LicenseInfo;
import com.elrorio.inet.mft.management.messages.GetLicenseMsg;
import com.elrorio.inet.mft.management.messages.GetLicenseMsg$Assembler;
import com.elrorio.inet.mft.management.messages.LicenseMsg;
import com.elrorio.inet.mft.management.messages.LicenseMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.NetworkInterfaceInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;

/**
 * What the server's licence allows (the services, account quotas), the server's network interfaces and whether
 * the server runs on this machine. Read once per session and kept in the session.
 */
public final class NetworkInfoProvider {

    private static final String ATTRIBUTE_KEY = NetworkInfoProvider.class.getName();

    private final EventContext context;
    private final LicenseMsg license;
    private final boolean local;

    private NetworkInfoProvider(EventContext context, LicenseMsg license, boolean local) {
        this.context = context;
        this.license = license;
        this.local = local;
    }

    public static NetworkInfoProvider getInstance(EventContext context) throws Exception {
        Assert.notNull(context);
        ServiceContext session = new ClientConnector(context).connect().getServiceContext();
        synchronized (session) {
            NetworkInfoProvider provider = (NetworkInfoProvider) session.getAttribute(ATTRIBUTE_KEY);
            if (provider == null) {
                LicenseTask task = new LicenseTask(context);
                task.run();
                if (!task.isSucceeded()) {
                    throw new Exception(task.getFailure());
                }
                InetAddress server = InetAddress.getByName(session.getConnection().getRemoteAddress());
                boolean local = server.isLoopbackAddress() || NetworkInterface.getByInetAddress(server) != null;
                provider = new NetworkInfoProvider(context, task.reply, local);
                session.setAttribute(ATTRIBUTE_KEY, provider);
            }
            return provider;
        }
    }

    public LicenseInfo getLicense() {
        return license.getLicense();
    }

    public Class[] getAllowedServices() {
        return license.getAllowedDescriptors();
    }

    public boolean isAllowed(Class serviceClass) {
        return Arrays.asList(license.getAllowedDescriptors()).contains(serviceClass);
    }

    public boolean isQuotaAllowed() {
        return license.isAccountQuotaAllowed();
    }

    public NetworkInterfaceInfo[] getNetworkInterfaces() {
        return license.getInterfaces();
    }

    public boolean isLocal() {
        return local;
    }

    /**
     * The server's current web configuration, read from the server.
     */
    public WebConfiguration getWebConfiguration() throws Exception {
        GetWebConfigurationTask task = new GetWebConfigurationTask(context);
        task.run();
        if (!task.isSucceeded()) {
            throw new Exception(task.getFailure());
        }
        return task.getConfiguration();
    }

    private static final class LicenseTask extends ManagerTask {
        private static final ManagerMsgAssembler[] ASSEMBLERS = {
                new GetLicenseMsg$Assembler(), new LicenseMsg$Assembler()
        };

        LicenseMsg reply;

        LicenseTask(EventContext context) {
            super(context);
        }

        @Override
        protected void execute() throws Exception {
            ServiceContext socket = createConnection();
            registerAssemblers(socket, ASSEMBLERS);
            reply = (LicenseMsg) sendExpecting(GetLicenseMsg.createOutgoing(socket), LicenseMsg.class);
        }
    }
}
