package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientSettings;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;

/**
 * The client's local settings edited together: the management connection, whether the service is enabled,
 * and the client's theme and locale.
 */
public final class ConnectionConfiguration {

    private ManagerConfiguration managerConfiguration;
    private boolean serviceEnabled;
    private ClientSettings client;

    public ManagerConfiguration getManagerConfiguration() {
        return managerConfiguration;
    }

    public void setManagerConfiguration(ManagerConfiguration managerConfiguration) {
        this.managerConfiguration = managerConfiguration;
    }

    public boolean isServiceEnabled() {
        return serviceEnabled;
    }

    public void setServiceEnabled(boolean serviceEnabled) {
        this.serviceEnabled = serviceEnabled;
    }

    public ClientSettings getClient() {
        return client;
    }

    public void setClient(ClientSettings client) {
        this.client = client;
    }
}
