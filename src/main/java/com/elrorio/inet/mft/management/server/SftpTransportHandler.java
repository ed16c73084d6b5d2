/*
 * Holds one service's profile, configuration, descriptor and four algorithm maps, and turns them
 * into a TransportSession wired with connection handlers and an AuthenticationHandler. getSession
 * binds per-connection handlers on the given context and then builds that handler. The build adds
 * a key pair, the kex, cipher, mac and compression entries filtered by the configuration, two
 * signature handlers, and an authenticator chosen by the descriptor's authentication type.
 * setListener works in reverse, reading the authenticator class back out of a built session into
 * the descriptor. The descriptor is mutable and shared, and the setters write straight into it.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.RequestDispatcher2;
import com.elrorio.inet.AuthenticationHandler;
import com.elrorio.inet.AbstractHandlerSet;
import com.elrorio.inet.BindingFactory;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.ConnectionRequest;
import com.elrorio.inet.CommandHandler;
import com.elrorio.inet.ContextAware;
import com.elrorio.inet.DsaSignatureHandler;
import com.elrorio.inet.HandlerRegistry3;
import com.elrorio.inet.HandlerRegistry4;
import com.elrorio.inet.KeyExchangeHandler;
import com.elrorio.inet.ModuleFactory;
import com.elrorio.inet.RsaSignatureHandler;
import com.elrorio.inet.SecureLoginHandler;
import com.elrorio.inet.SendFileHandler;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.StatusEvent4;
import com.elrorio.inet.StatusListener2;
import com.elrorio.inet.VersionedName;
import com.elrorio.inet.SessionHandler;
import com.elrorio.inet.CipherFactory;
import com.elrorio.inet.SubsystemHandler;
import com.elrorio.inet.ChannelPair;
import com.elrorio.inet.TransportSession;
import com.elrorio.inet.HostKeyPair;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.KeyEntryProvider;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.security.UserPasswordChangeHandler;
import com.elrorio.inet.mft.transport.AccountAuthHandler;
import com.elrorio.inet.mft.transport.BaseEventHandler;
import com.elrorio.inet.mft.transport.CommandEventHandler;
import com.elrorio.inet.mft.transport.EventForwarder;
import com.elrorio.inet.mft.transport.FileSystemEventHandler;
import com.elrorio.inet.mft.transport.LegacyTransportInfo;
import com.elrorio.inet.mft.transport.LegacyTransportSettings;
import com.elrorio.inet.mft.transport.ReplyEventHandler;
import com.elrorio.inet.mft.transport.UserConnectionHandler;
import com.elrorio.inet.mft.transport.UserLoginHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class SftpTransportHandler implements LegacyTransportInfo, LegacyTransportSettings {

    private final Domain profile;
    private final SftpConfiguration configuration;
    /**
     * Shared and mutable: the setters and setListener write into this same object, which
     * getDescriptor hands out as is.
     */
    private final SftpServiceDescriptor descriptor;
    /**
     * The four maps are raw, and their values are cast on use: kexes to ContextAware, ciphers to
     * CipherFactory, macs to SubsystemHandler and compressions to ChannelPair. A value of another
     * type fails with ClassCastException when a session is built.
     */
    private final Map kexes;
    private final Map ciphers;
    private final Map macs;
    private final Map compressions;

    /**
     * Rejects null for every argument, so an instance from here has everything getSession and the
     * builders read.
     */
    public static SftpTransportHandler create(Domain profile, SftpConfiguration configuration,
                                              SftpServiceDescriptor sftpDescriptor, Map kexes,
                                              Map ciphers, Map macs, Map compressions) {
        Assert.notNull(profile);
        Assert.notNull(configuration);
        Assert.notNull(sftpDescriptor);
        Assert.notNull(kexes);
        Assert.notNull(ciphers);
        Assert.notNull(macs);
        Assert.notNull(compressions);
        return new SftpTransportHandler(profile, configuration, sftpDescriptor, kexes, ciphers, macs, compressions);
    }

    /**
     * Carries only a new SftpServiceDescriptor; profile, configuration and the maps stay null, so
     * only the descriptor-backed methods have data here, and getSession needs an instance from
     * create.
     */
    public static SftpTransportHandler createDefault() {
        return new SftpTransportHandler(null, null, new SftpServiceDescriptor(), null, null, null, null);
    }

    private SftpTransportHandler(Domain profile, SftpConfiguration configuration,
                                 SftpServiceDescriptor descriptor, Map kexes, Map ciphers, Map macs, Map compressions) {
        this.profile = profile;
        this.configuration = configuration;
        this.descriptor = descriptor;
        this.kexes = kexes;
        this.ciphers = ciphers;
        this.macs = macs;
        this.compressions = compressions;
    }

    public SftpServiceDescriptor getDescriptor() {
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

    public void setPort(int val) {
        descriptor.setPort(val);
    }

    public String getHost() {
        return descriptor.getKeyAlias();
    }

    public void setPassword(String val) {
        descriptor.setKeyAlias(val);
    }

    /**
     * Each call creates a new session and new handler objects and binds them on the given context,
     * so calling it twice on one context binds two sets. The session takes the configuration's
     * connection timeout, startup banner and software version, with 2 and 0 as the first
     * VersionedName arguments.
     */
    public TransportSession getSession(EventContext context) {
        TransportSession session = new TransportSession(
                configuration.getConnectionTimeout(),
                configuration.getStartupBanner(),
                new VersionedName(2, 0, configuration.getSoftwareVersion(), null));
        // The session itself is bound first, ahead of the seven profile-scoped handlers, all for
        // ConnectionEvent2.
        context.bind(ConnectionEvent2.class, session);
        context.bind(ConnectionEvent2.class, new UserConnectionHandler(profile));
        context.bind(ConnectionEvent2.class, new ReplyEventHandler(profile));
        context.bind(ConnectionEvent2.class, new BaseEventHandler(profile));
        context.bind(ConnectionEvent2.class, new CommandEventHandler(profile));
        context.bind(ConnectionEvent2.class, new UserLoginHandler(profile));
        context.bind(ConnectionEvent2.class, new AccountAuthHandler(profile));
        context.bind(ConnectionEvent2.class, new UserPasswordChangeHandler(profile));
        // Bound on the session rather than the context; building it reads the descriptor's
        // authentication type, which must match one of the four known labels or a RuntimeException
        // is thrown.
        session.bind(StatusEvent4.class, buildSshHandler());
        return session;
    }

    /**
     * Reverse of buildAuthenticator: it finds the first AuthenticationHandler among the session's
     * StatusEvent4 handlers, looks up what that handler holds under labels[8], and writes the
     * matching authentication label into the descriptor. A null handler collection, or no
     * AuthenticationHandler at all, leaves the descriptor unchanged.
     */
    public void setListener(SessionHandler session) {
        Collection handlers = session.getHandlers(StatusEvent4.class);
        if (handlers == null) {
            return;
        }
        Iterator iterator = handlers.iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            if (object instanceof AuthenticationHandler) {
                AuthenticationHandler connectionHandler = (AuthenticationHandler) object;
                // labels[8] is the same key buildSshHandler registers the authenticator under.
                AbstractHandlerSet handlerSet = (AbstractHandlerSet) connectionHandler.getHandler(labels[8]);
                // Checks run in this order and the first match wins; each class maps to the same
                // label buildAuthenticator uses for it, so a session built with type labels[4]
                // writes labels[4] back.
                if (handlerSet instanceof CommandHandler) {
                    descriptor.setAuthenticationType(labels[4]);
                    break;
                }
                if (handlerSet instanceof SendFileHandler) {
                    descriptor.setAuthenticationType(labels[5]);
                    break;
                }
                if (handlerSet instanceof KeyExchangeHandler) {
                    descriptor.setAuthenticationType(labels[3]);
                    break;
                }
                if (handlerSet instanceof SecureLoginHandler) {
                    descriptor.setAuthenticationType(labels[2]);
                    break;
                }
                // An AuthenticationHandler whose authenticator matches none of the four classes
                // aborts with a RuntimeException instead of moving on to the next handler.
                throw new RuntimeException(labels[7]);
            }
        }
    }

    public Integer getMaxSessions() {
        return configuration.getReceiveBufferSize();
    }

    public Integer getIdleTimeout() {
        return configuration.getSendBufferSize();
    }

    /**
     * Order of steps: the key pair, then the kex, cipher, mac and compression lists, then both
     * signature handlers, and last the authenticator registered under labels[8], which setListener
     * later looks up.
     */
    private StatusListener2 buildSshHandler() {
        AuthenticationHandler connectionHandler = new AuthenticationHandler(SshDefaults.create());
        addHostKey(connectionHandler);
        addKexes(connectionHandler);
        addCiphers(connectionHandler);
        addMacs(connectionHandler);
        addCompressions(connectionHandler);

        // Both signature handlers take the same labels[11] argument and are bound for
        // ConnectionEvent2 on this handler, not on the session or the context.
        connectionHandler.bind(ConnectionEvent2.class, new RsaSignatureHandler(labels[11]));
        connectionHandler.bind(ConnectionEvent2.class, new DsaSignatureHandler(labels[11]));
        connectionHandler.register(labels[8], buildAuthenticator());
        return connectionHandler;
    }

    /**
     * Picks the authenticator class by a case-insensitive match of the descriptor's authentication
     * type against four labels; a null or unknown type throws RuntimeException with labels[6].
     * Whichever branch runs gets the configuration's auth banner and a keyboard-auth chain under
     * labels[1].
     */
    private ContextAware buildAuthenticator() {
        AbstractHandlerSet result;
        String authenticationType = descriptor.getAuthenticationType();
        String banner = configuration.getAuthBanner();
        if (labels[4].equalsIgnoreCase(authenticationType)) {
            result = new CommandHandler(banner);
            result.addHandler(labels[1], buildKeyboardAuth());
        } else if (labels[5].equalsIgnoreCase(authenticationType)) {
            result = new SendFileHandler(banner);
            result.addHandler(labels[1], buildKeyboardAuth());
        } else if (labels[3].equalsIgnoreCase(authenticationType)) {
            result = new KeyExchangeHandler(banner);
            result.addHandler(labels[1], buildKeyboardAuth());
        } else if (labels[2].equalsIgnoreCase(authenticationType)) {
            result = new SecureLoginHandler(banner);
            result.addHandler(labels[1], buildKeyboardAuth());
        } else {
            throw new RuntimeException(labels[6]);
        }
        return result;
    }

    /**
     * Builds the chain SessionEventHandler, then HandlerRegistry3 keyed by labels[0], then
     * RequestDispatcher2; each call creates new objects.
     */
    private ContextAware buildKeyboardAuth() {
        SessionEventHandler listener = new SessionEventHandler();
        listener.addListener(buildUserAuth());
        return listener;
    }

    private ContextAware buildUserAuth() {
        HandlerRegistry3 result = new HandlerRegistry3();
        result.register(labels[0], buildAuthModules());
        return result;
    }

    /**
     * The dispatcher gets three profile-scoped handlers for ConnectionEvent2 and three
     * factory-made sets for ConnectionRequest.
     */
    private ContextAware buildAuthModules() {
        RequestDispatcher2 dispatcher = new RequestDispatcher2();
        dispatcher.bind(ConnectionEvent2.class, new CommandEventHandler(profile));
        dispatcher.bind(ConnectionEvent2.class, new FileSystemEventHandler(profile));
        dispatcher.bind(ConnectionEvent2.class, new EventForwarder(profile));
        dispatcher.bind(ConnectionRequest.class, HandlerRegistry4.create());
        dispatcher.bind(ConnectionRequest.class, BindingFactory.createBindings());
        dispatcher.bind(ConnectionRequest.class, ModuleFactory.createModules());
        return dispatcher;
    }

    /**
     * Loads the key pair from the profile under the descriptor's key alias (what getHost returns).
     * It registers the pair under labels[10] when the public key is RSA, and under labels[9]
     * otherwise.
     */
    private void addHostKey(AuthenticationHandler connectionHandler) {
        KeyEntryProvider keyStore = new KeyEntryProvider(profile, getHost());
        KeyPair keyPair = keyStore.getKeyEntry().getKeyPair();
        connectionHandler.addSecondaryHandler(
                keyPair.getPublic() instanceof RSAPublicKey ? labels[10] : labels[9],
                new HostKeyPair(keyPair));
    }

    /**
     * Keeps the configuration's order and drops names with no map entry. For example, configured
     * {a, b, c} with only a and c in kexes registers a and c and sets the names {a, c}. A name
     * listed twice is registered and listed twice, and if nothing matches an empty name array is
     * set.
     */
    private void addKexes(AuthenticationHandler handler) {
        List supportedKexes = new ArrayList();
        String[] eligibleKexes = configuration.getSupportedKexes();
        for (int i = 0; i < eligibleKexes.length; i++) {
            String kexName = eligibleKexes[i];
            ContextAware kex = (ContextAware) kexes.get(kexName);
            if (kex != null) {
                handler.addPrimaryHandler(kexName, kex);
                supportedKexes.add(kexName);
            }
        }
        handler.setPrimaryNames((String[]) supportedKexes.toArray(new String[supportedKexes.size()]));
    }

    /**
     * Same filtering as addKexes, against the ciphers map, filling the tertiary slots.
     */
    private void addCiphers(AuthenticationHandler handler) {
        List supportedCiphers = new ArrayList();
        String[] eligibleCiphers = configuration.getSupportedCiphers();
        for (int i = 0; i < eligibleCiphers.length; i++) {
            String cipherName = eligibleCiphers[i];
            CipherFactory cipher = (CipherFactory) ciphers.get(cipherName);
            if (cipher != null) {
                handler.addTertiaryHandler(cipherName, cipher);
                supportedCiphers.add(cipherName);
            }
        }
        handler.setTertiaryNames((String[]) supportedCiphers.toArray(new String[supportedCiphers.size()]));
    }

    /**
     * Same filtering as addKexes, against the macs map, filling the quinary slots.
     */
    private void addMacs(AuthenticationHandler handler) {
        List supportedMacs = new ArrayList();
        String[] eligibleMacs = configuration.getSupportedMacs();
        for (int i = 0; i < eligibleMacs.length; i++) {
            String macName = eligibleMacs[i];
            SubsystemHandler mac = (SubsystemHandler) macs.get(macName);
            if (mac != null) {
                handler.addQuinaryHandler(macName, mac);
                supportedMacs.add(macName);
            }
        }
        handler.setQuinaryNames((String[]) supportedMacs.toArray(new String[supportedMacs.size()]));
    }

    /**
     * Same filtering as addKexes, against the compressions map, filling the quaternary slots.
     */
    private void addCompressions(AuthenticationHandler handler) {
        List supportedCompressions = new ArrayList();
        String[] eligibleCompressions = configuration.getSupportedCompressions();
        for (int i = 0; i < eligibleCompressions.length; i++) {
            String compressionName = eligibleCompressions[i];
            ChannelPair compression = (ChannelPair) compressions.get(compressionName);
            if (compression != null) {
                handler.addQuaternaryHandler(compressionName, compression);
                supportedCompressions.add(compressionName);
            }
        }
        handler.setQuaternaryNames((String[]) supportedCompressions.toArray(new String[supportedCompressions.size()]));
    }

    /**
     * Twelve labels built once at class load and referenced by index 0 to 11. Several of them
     * serve as both handler keys and authentication type values, which must agree between
     * buildAuthenticator and setListener.
     */
    @SuppressWarnings("all")
    private static final String[] labels = new String[]{
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars(""))
    };

    /**
     * A single-character input is first XORed with 29; longer inputs pass through unchanged.
     */
    private static char[] xorChars(String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1) chars[0] ^= 29;
        return chars;
    }

    /**
     * XORs each character with one of five key values chosen by index modulo 5 and interns the
     * result, so equal labels share one String instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) chars[i] ^= switch (i % 5) {
            case 0 -> 13;
            case 1 -> 119;
            case 2 -> 126;
            case 3 -> 116;
            default -> 29;
        };
        return (new String(chars)).intern();
    }

}
