/*
 * Abstract base for log services that remembers each domain's log configuration and serves log
 * requests from management connections. Configuration events receive the shared default.
 * Configuration requests get the remembered per-domain value or that default. Each new connection
 * gets GetLogMsg bound to this instance plus the message assemblers. A GetLogMsg is answered by
 * resolving the domain, dispatching an IndexedRequest for the requested lines and sending the
 * returned name back in a LogMsg. All handlers except the connection handler share the instance
 * lock.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.IndexedRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.messages.GetLogMsg;
import com.elrorio.inet.mft.management.messages.GetLogMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetLogMsg$Assembler;
import com.elrorio.inet.mft.management.messages.LogMsg;
import com.elrorio.inet.mft.management.messages.LogMsg$Assembler;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class LogService extends AbstractServiceFactory implements
        ConfigurationClassesEvent.Handler,
        ConfigurationHandler,
        ConfigurationRequestHandler,
        LogServiceClassLookup.Handler,
        UpdateHandler,
        GetLogMsg$Handler {

    protected static final LogConfiguration defaultLogConfiguration = new LogConfiguration(false);
    /**
     * Registered on each new connection so GetLogMsg and LogMsg traffic on it can be assembled.
     */
    protected static final ManagerMsgAssembler[] assemblers = {
            new GetLogMsg$Assembler(),
            new LogMsg$Assembler()
    };

    /**
     * Decoded once at class load; sent with the cause when a log request fails for a reason other
     * than an unknown domain.
     */
    private static final String errorMessage = xorDecode(toXorChars(""));


    /**
     * Weak keys: an entry disappears once nothing else holds its Domain, after which
     * loadConfiguration falls back to the default.
     */
    private final Map configurations = new WeakHashMap();

    protected LogService(EventContext context, String fileName, DataFileFactory dataFileFactory) {
        super(context, fileName, dataFileFactory);
    }

    public synchronized void handle(ConfigurationEvent event) {
        event.addConfiguration(defaultLogConfiguration);
    }

    public synchronized void handle(ConfigurationRequest event) {
        event.setConfiguration(loadConfiguration(event.getDomain(), defaultLogConfiguration));
    }

    public synchronized void handle(ConfigurationClassesEvent event) {
        registerClass(event, LogConfiguration.class);
    }

    /**
     * Not synchronized: it touches only the connection and the static assemblers, not the
     * configuration map.
     */
    public void handle(ConnectionEvent2 event) {
        ConnectionContext connection = event.getConnection();
        connection.bind(GetLogMsg.class, this);
        registerAssemblers(connection, assemblers);
    }

    public synchronized void handle(GetLogMsg msg) {
        try {
            Domain domain = findDomain(msg.getDomainName());
            // The requested line count goes into the request, and the name from its result is sent
            // back as the log text.
            String log = new IndexedRequest(domain, msg.getLines()).dispatch().getName();
            new LogMsg(msg.getConnection(), msg.getId(), log).send();
        } catch (DomainNotFoundException e) {
            sendGenericError(msg.getConnection(), msg.getId());
        } catch (Exception e) {
            sendError(msg.getConnection(), msg.getId(), errorMessage, e);
        } finally {
            // Marked handled on every path, including when sending the reply throws.
            msg.setHandled();
        }
    }

    /**
     * Keeps the log configuration a domain's log service was created with.
     */
    protected synchronized void keepConfiguration(Domain domain, Configuration[] domainConfigurations) {
        // A null array leaves any value stored earlier for the domain unchanged.
        if (domainConfigurations == null) {
            return;
        }
        // Each LogConfiguration found overwrites the previous one, so for an array
        // [LogConfiguration A, other, LogConfiguration B] the domain keeps B; an array without one
        // changes nothing.
        for (Configuration configuration : domainConfigurations) {
            if (configuration instanceof LogConfiguration) {
                configurations.put(domain, configuration);
            }
        }
    }

    protected synchronized LogConfiguration loadConfiguration(Domain domain, LogConfiguration defaultConfiguration) {
        LogConfiguration configuration = (LogConfiguration) configurations.get(domain);
        // A domain never stored, or one whose weak entry was cleared, gets the caller's default.
        return configuration != null ? configuration : defaultConfiguration;
    }

    /**
     * Calls the base bindings first, then subscribes this instance to five more event types;
     * GetLogMsg is bound per connection in the ConnectionEvent2 handler, not here.
     */
    protected void bindEvents() {
        super.bindEvents();

        context.bind(LogServiceClassLookup.class, this);
        context.bind(ConfigurationEvent.class, this);
        context.bind(ConfigurationRequest.class, this);
        context.bind(ConfigurationClassesEvent.class, this);
        context.bind(ConnectionEvent2.class, this);
    }

    private static char[] toXorChars(String chars) {
        char[] result = chars.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0x9;
        }
        return result;
    }

    /**
     * XORs each char by index mod 5 with 0x6a, 0x61, 0x05, 0x76 and 0x09, after toXorChars adds
     * 0x9 to a one-character input; the result is interned.
     */
    private static String xorDecode(char[] chars) {
        int l = chars.length;
        for (int i = 0, j = l; i < j; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x6a;
                    break;
                case 1:
                    chars[i] ^= 0x61;
                    break;
                case 2:
                    chars[i] ^= 0x5;
                    break;
                case 3:
                    chars[i] ^= 0x76;
                    break;
                default:
                    chars[i] ^= 0x9;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
