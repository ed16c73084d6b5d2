package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.AuthenticationHandler2;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.DataChannelHandler;
import com.elrorio.inet.FtpListingHandler;
import com.elrorio.inet.VfsCommandHandler;
import com.elrorio.inet.ftp3.AuthTlsHandler;
import com.elrorio.inet.ftp3.FtpSessionHandler;
import com.elrorio.inet.ftp3.SecureUserHandler;
import com.elrorio.inet.ftp3.TlsOptions;
import com.elrorio.inet.ftp3.TlsSessionHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.KeyEntryProvider;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.security.UserPasswordChangeHandler;
import com.elrorio.inet.mft.transport.AccountAuthHandler;
import com.elrorio.inet.mft.transport.BaseEventHandler;
import com.elrorio.inet.mft.transport.CommandEventHandler;
import com.elrorio.inet.mft.transport.EventForwarder;
import com.elrorio.inet.mft.transport.FileSystemEventHandler;
import com.elrorio.inet.mft.transport.ReplyEventHandler;
import com.elrorio.inet.mft.transport.TransportInfo;
import com.elrorio.inet.mft.transport.TransportSettings;
import com.elrorio.inet.mft.transport.UserConnectionHandler;
import com.elrorio.inet.mft.transport.UserLoginHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Locale;

import javax.net.ssl.SSLSocketFactory;

/**
 * The FTP side of a domain's listening service ({@link com.elrorio.inet.mft.transport.PassiveSocketService}):
 * builds the FTP session handler of the descriptor's kind (plain, explicit TLS, TLS required for login,
 * implicit TLS) with the domain's handlers for each connection, and reads the kind back from a running
 * service's session handler. The TLS key and certificates are the domain's key entry named by the
 * descriptor's key alias.
 */
final class FtpTransportHandler implements TransportInfo, TransportSettings, TlsOptions {

    private final Domain profile;
    private final FtpConfiguration configuration;
    private final FtpServiceDescriptor descriptor;
    private KeyEntryProvider keyEntry;

    public static FtpTransportHandler create(Domain profile, FtpConfiguration configuration, FtpServiceDescriptor descriptor) {
        Assert.notNull(profile);
        Assert.notNull(configuration);
        Assert.notNull(descriptor);
        return new FtpTransportHandler(profile, configuration, descriptor);
    }

    public static FtpTransportHandler createDefault() {
        return new FtpTransportHandler(null, null, new FtpServiceDescriptor());
    }

    private FtpTransportHandler(Domain profile, FtpConfiguration configuration, FtpServiceDescriptor descriptor) {
        this.profile = profile;
        this.configuration = configuration;
        this.descriptor = descriptor;
    }

    public FtpServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getName() {
        return descriptor.getHost();
    }

    public void setPath(String path) {
        descriptor.setHost(path);
    }

    public int getPort() {
        return descriptor.getPort();
    }

    public void setPort(int port) {
        descriptor.setPort(port);
    }

    public String getHost() {
        return descriptor.getKeyAlias();
    }

    public void setPassword(String keyAlias) {
        descriptor.setKeyAlias(keyAlias);
    }

    public FtpSessionHandler getSession(EventContext context) {
        FtpSessionHandler session = buildSessionHandler();
        context.bind(ConnectionEvent2.class, session);
        context.bind(ConnectionEvent2.class, new AuthenticationHandler2());
        context.bind(ConnectionEvent2.class, new VfsCommandHandler());
        context.bind(ConnectionEvent2.class, new FtpListingHandler());
        context.bind(ConnectionEvent2.class, new DataChannelHandler(configuration.getRedirectionIp(),
                configuration.getPortRange(), configuration.getDataConnectionTimeout(), null, null));
        context.bind(ConnectionEvent2.class, new UserConnectionHandler(profile));
        context.bind(ConnectionEvent2.class, new ReplyEventHandler(profile));
        context.bind(ConnectionEvent2.class, new BaseEventHandler(profile));
        context.bind(ConnectionEvent2.class, new CommandEventHandler(profile));
        context.bind(ConnectionEvent2.class, new UserLoginHandler(profile));
        context.bind(ConnectionEvent2.class, new AccountAuthHandler(profile));
        context.bind(ConnectionEvent2.class, new UserPasswordChangeHandler(profile));
        context.bind(ConnectionEvent2.class, new FileSystemEventHandler(profile));
        context.bind(ConnectionEvent2.class, new EventForwarder(profile));
        return session;
    }

    public void setListener(FtpSessionHandler session) {
        if (session instanceof SecureUserHandler) {
            descriptor.setType(FtpServiceDescriptor.FORCED_SSL);
        } else if (session instanceof AuthTlsHandler) {
            descriptor.setType(FtpServiceDescriptor.EXPLICIT_SSL);
        } else if (session instanceof TlsSessionHandler) {
            descriptor.setType(FtpServiceDescriptor.IMPLICIT_SSL);
        } else {
            descriptor.setType(FtpServiceDescriptor.REGULAR);
        }
    }

    private FtpSessionHandler buildSessionHandler() {
        String type = descriptor.getType();
        if (FtpServiceDescriptor.REGULAR.equals(type)) {
            return new FtpSessionHandler(this);
        }
        if (FtpServiceDescriptor.FORCED_SSL.equals(type)) {
            return new SecureUserHandler(this);
        }
        if (FtpServiceDescriptor.EXPLICIT_SSL.equals(type)) {
            return new AuthTlsHandler(this);
        }
        if (FtpServiceDescriptor.IMPLICIT_SSL.equals(type)) {
            return new TlsSessionHandler(this);
        }
        return new FtpSessionHandler(this);
    }

    public String getArgument() {
        return configuration.getWelcomeMessage();
    }

    public Locale[] getLocales() {
        return new Locale[] {Locale.getDefault()};
    }

    public long getLimit() {
        return configuration.getCommandConnectionTimeout();
    }

    public boolean isEnabled() {
        return configuration.getBlockBounceAttack();
    }

    public boolean isAllowed() {
        return configuration.getBlockPasvAttack();
    }

    public PrivateKey getPrivateKey() {
        return getKeyEntry().getPrivateKey();
    }

    public Certificate[] getCertificates() {
        return getKeyEntry().getCertificateChain();
    }

    public boolean isShutdownSsl() {
        return configuration.getShutdownSsl();
    }

    public boolean isShutdownOnClose() {
        return configuration.getShutdownDataSsl();
    }

    public boolean isNeedClientAuth() {
        return configuration.getCommandNeedClientAuth();
    }

    public boolean isDataNeedClientAuth() {
        return configuration.getDataNeedClientAuth();
    }

    public boolean isSslRequired() {
        return configuration.isForceDataChannelEncryption();
    }

    public String[] getCipherSuites() {
        String[] cipherSuites = configuration.getCipherSuites();
        if (cipherSuites != null && cipherSuites.length > 0) {
            return cipherSuites;
        }
        return ((SSLSocketFactory) SSLSocketFactory.getDefault()).getDefaultCipherSuites();
    }

    private synchronized KeyEntryProvider getKeyEntry() {
        if (keyEntry == null) {
            keyEntry = new KeyEntryProvider(profile, getHost()).load();
        }
        return keyEntry;
    }
}
