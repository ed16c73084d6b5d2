/*
 * Supplies a fixed service configuration. A static list holds 35 descriptor classes, and it drives
 * both getDescriptorTypes and isTypeAllowed. The remaining methods return constant limits and
 * flags that never depend on their input or on state. No field is written after class load, so
 * every instance answers the same way and holds no state of its own.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.inet.mft.subsystems.audit.syslog.SyslogServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.ntlm.NtlmServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.pam.PamAuthenticationServiceDescriptor;
import com.elrorio.util.CollectionTools;

import java.util.List;

public class ServiceDescriptorRegistry implements ServiceConfig {

    /**
     * The order here is the order getDescriptorTypes returns. The raw Class array is stored as a
     * typed list without a check, so membership depends only on the class objects themselves.
     */
    private static final List<Class<? extends ServiceDescriptor>> SERVICE_DESCRIPTORS = CollectionTools.list(new Class[]{
            StatisticsServiceDescriptor.class,
            FtpServiceDescriptor.class,
            SftpServiceDescriptor.class,
            HttpServiceDescriptor.class,
            FileLogServiceDescriptor.class,
            DBLogServiceDescriptor.class,
            SyslogServiceDescriptor.class,
            FileStoreServiceDescriptor.class,
            DBStoreServiceDescriptor.class,
            AccountAuthenticationServiceDescriptor.class,
            DBAccessAuthenticationServiceDescriptor.class,
            DBAuthenticationServiceDescriptor.class,
            LDAPAccessAuthenticationServiceDescriptor.class,
            LDAPAuthenticationServiceDescriptor.class,
            CustomAuthenticationServiceDescriptor.class,
            PamAuthenticationServiceDescriptor.class,
            NtlmServiceDescriptor.class,
            ReportServiceDescriptor.class,
            IPAccessServiceDescriptor.class,
            IPAuthorizationServiceDescriptor.class,
            AccountAuthorizationServiceDescriptor.class,
            MaxConcurrentConnectionsServiceDescriptor.class,
            MaxFileDownloadSizeServiceDescriptor.class,
            MaxFileUploadSizeServiceDescriptor.class,
            MaxIPConnectionsServiceDescriptor.class,
            MaxSessionDownloadsServiceDescriptor.class,
            MaxSessionUploadsServiceDescriptor.class,
            MaxUploadsServiceDescriptor.class,
            MaxDownloadsServiceDescriptor.class,
            MaxTransfersServiceDescriptor.class,
            EventServiceDescriptor.class,
            DirectoryMonitorServiceDescriptor.class,
            ResourceServiceDescriptor.class,
            PasswordServiceDescriptor.class,
            AccountTemplateServiceDescriptor.class
    });

    /**
     * Each call builds a new TimeLimit; the file and user limits pass the same arguments, while
     * the connection limit differs in its first argument.
     */
    public TimeLimit getFileLimit() {
        return new TimeLimit(250L, 0L);
    }    

    public TimeLimit getConnectionLimit() {
        return new TimeLimit(5L, 0L);
    }    
    
    public TimeLimit getUserLimit() {
        return new TimeLimit(250L, 0L);
    }

    /**
     * Copies the list into a new array sized to it, so callers get the listed order and changing
     * the array leaves the registry unchanged.
     */
    public Class[] getDescriptorTypes() {
        return SERVICE_DESCRIPTORS.toArray(new Class[SERVICE_DESCRIPTORS.size()]);
    }

    /**
     * Fixed answers: service start, options and empty requests are always allowed, while UI
     * selection and email file are not.
     */
    public boolean isServiceStartAllowed() {
        return true;
    }

    public boolean getOptions() {
        return true;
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

    /**
     * Matches by Class equality against the list, so a subclass of a listed descriptor returns
     * false.
     */
    public boolean isTypeAllowed(Class type) {
        return SERVICE_DESCRIPTORS.contains(type);
    }

    /**
     * Returns false for every type, including types missing from the list, so only isTypeAllowed
     * separates them.
     */
    public boolean isExcluded(Class type) {
        return false;
    }

    /**
     * Always false, independent of any state.
     */
    public boolean isAppletLicenseRestricted() {
        return false;
    }
}
