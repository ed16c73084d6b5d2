/*
 * Fixed service configuration. It allows exactly six descriptor types and answers false to every
 * capability flag except empty requests. Its TimeLimit getters hand out fresh objects whose
 * unexpired values are 25 for files and users and 1 for connections, all dropping to 0 once
 * expired.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.util.CollectionTools;

import java.util.List;

public class DefaultServicePolicy implements ServiceConfig {

    /**
     * isTypeAllowed checks against this list by exact class, so a subclass of a listed descriptor
     * is not allowed.
     */
    private static final List<Class<? extends ServiceDescriptor>> descriptorTypes =
            CollectionTools.list(new Class[]{
                    StatisticsServiceDescriptor.class,
                    FtpServiceDescriptor.class,
                    FileLogServiceDescriptor.class,
                    FileStoreServiceDescriptor.class,
                    AccountAuthenticationServiceDescriptor.class,
                    AccountTemplateServiceDescriptor.class});

    /**
     * Example: new TimeLimit(25, 0).valueFor(null, t) gives 25, since a null expiry date never
     * counts as expired.
     */
    public TimeLimit getFileLimit() {
        return new TimeLimit(25L, 0L);
    }

    public TimeLimit getConnectionLimit() {
        return new TimeLimit(1L, 0L);
    }

    public TimeLimit getUserLimit() {
        return new TimeLimit(25L, 0L);
    }

    /**
     * Builds a new array on each call, so callers cannot change the shared list through the
     * result.
     */
    public Class[] getDescriptorTypes() {
        return descriptorTypes.toArray(new Class[descriptorTypes.size()]);
    }

    public boolean isServiceStartAllowed() {
        return false;
    }

    public boolean getOptions() {
        return false;
    }

    public boolean isUiSelectionAllowed() {
        return false;
    }

    public boolean isEmailFileAllowed() {
        return false;
    }

    public boolean isEmptyRequestAllowed() {
        return true;
    }

    public boolean isTypeAllowed(Class type) {
        return descriptorTypes.contains(type);
    }

    public boolean isExcluded(Class type) {
        return false;
    }

    public boolean isAppletLicenseRestricted() {
        return false;
    }
}
