package com.elrorio.inet.mft.management.server;

/**
 * An edition policy of the licence: the service descriptor types it allows and its limits and flags
 * (LicenseManagerService checks them).
 */
public interface ServiceConfig {

    TimeLimit getFileLimit();

    TimeLimit getConnectionLimit();

    TimeLimit getUserLimit();

    Class[] getDescriptorTypes();

    boolean isServiceStartAllowed();

    boolean getOptions();

    boolean isUiSelectionAllowed();

    boolean isEmailFileAllowed();

    boolean isEmptyRequestAllowed();

    boolean isTypeAllowed(Class type);

    boolean isAppletLicenseRestricted();
}
