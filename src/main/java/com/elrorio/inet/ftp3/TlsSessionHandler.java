/*
 * Runs an FTP control session that is wrapped in server-side TLS before the welcome is sent, and
 * manages protection of control and data connections. The other handlers react to bound events by
 * changing context attributes or the connection and replying with stored messages. In
 * createDataConnection, the attribute under messages[0] decides whether a data connection is also
 * wrapped, and protectionKey helps pick its TLS mode. Settings come from TlsOptions once, in the
 * constructor, and are read-only afterwards; per-session state lives in ServiceContext attributes.
 */
package com.elrorio.inet.ftp3;

import com.elrorio.inet.AccessDeniedException;
import com.elrorio.inet.CloseEvent;
import com.elrorio.inet.CloseEventHandler2;
import com.elrorio.inet.CommandEvent2;
import com.elrorio.inet.CommandEvent2Listener;
import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.DataConnector;
import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.IntMessageCodec;
import com.elrorio.inet.KeyStoreEvent;
import com.elrorio.inet.NamedMessageCodec2;
import com.elrorio.inet.RequestFailure;
import com.elrorio.inet.ResultEvent2;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.StatusEvent2;
import com.elrorio.inet.StringEvent;
import com.elrorio.inet.StringEventCodec;
import com.elrorio.inet.StringEventListener;
import com.elrorio.inet.TaskHandle;
import com.elrorio.inet.TextCodec2;
import com.elrorio.inet.ValueEvent2;
import com.elrorio.inet.command.MessageCodec;
import com.elrorio.inet.command.TransferCodec;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.ArrayIterator;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.net.ssl.SSLContextTools;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSessionHandler
	extends FtpSessionHandler
	implements CommandEventHandler2, CloseEventHandler2, CommandEvent2Listener, StringEventListener
{

	protected static final String
		bufferSizeKey,
		protectionKey;

    /**
     * One static set of four codec instances, registered for every context by registerCommands.
     */
    protected static final MessageCodec[]
		commandHandlers2 = new MessageCodec[]{
			new NamedMessageCodec2(),
			new IntMessageCodec(),
			new TextCodec2(),
			new StringEventCodec()
		};
    protected final PrivateKey
		privateKey;
    protected final boolean
		shutdownSsl,
		shutdownSslOnClose,
		needClientAuth,
		dataNeedClientAuth,
		sslRequired;
    protected final List<String>
		cipherSuites;
    protected final Certificate[]
		certificates;
    /**
     * Fourteen interned strings read by index: [0], [2] and [4] serve as attribute keys, [1] and
     * [3] as getMessage lookups, and [8] and [11] as mode names. The rest are texts for replies,
     * logging, the assertion, createContext and the thrown exception.
     */
    private static final String[]
		messages;

	public TlsSessionHandler(TlsOptions options) {
		super(options);
		privateKey = options.getPrivateKey();
		// A missing key or certificate chain fails construction through Assert.notNull, before any
		// session starts.
		Assert.notNull(privateKey);
		certificates = options.getCertificates();
		Assert.notNull(certificates);
		shutdownSsl = options.isShutdownSsl();
		shutdownSslOnClose = options.isShutdownOnClose();
		needClientAuth = options.isNeedClientAuth();
		dataNeedClientAuth = options.isDataNeedClientAuth();
		sslRequired = options.isSslRequired();
		cipherSuites = CollectionTools.list(options.getCipherSuites());
		Assert.greaterOrEqual(cipherSuites.size(), 1L,
			messages[5]
		);
	}

	@Override
	public void handle(DispatchEvent event) {
		ServiceContext context = event.getServiceContext();
		try {
			checkRemoteAddress(context);
			// Runs after checkRemoteAddress, so a refused address is answered before any
			// handshake; wrapping uses server mode, needClientAuth and no TLS shutdown on close.
			context.setConnection(
				wrapWithTls(
					context,
					context.getConnection(),
					false,
					needClientAuth,
					false
				)
			);
			context.getConnection().setTimeout(timeout);
			// messages[0] gets TRUE only when sslRequired is set; while it stays set,
			// createDataConnection wraps data connections too.
			context.setAttribute(
				messages[0],
				sslRequired? Boolean.TRUE : null
			);
			applySessionSettings(context);
			sendWelcome(context);
		} catch(AccessDeniedException denied) {
			context.setAttribute(
				messages[2],
				denied.getMessage()
			);
			sendNotification(
				context,
				421,
				getMessage((EventContext) context,
					messages[3]
				)
			);
			context.disconnect();
		} catch(RequestFailure failure) {
			context.setAttribute(
				messages[2],
				failure.getMessage()
			);
			sendNotification(
				context,
				421,
				getMessage((EventContext) context,
					messages[1]
				)
			);
			context.disconnect();
		} catch(Throwable throwable) {
            logFailure(throwable);
            sendMessageById(context, 421);
            context.disconnect();
		} finally {
			event.setHandled();
		}
	}

	/**
	 * Drops TLS on the control connection: the 200 reply is still sent encrypted, then shutdownSsl
	 * is applied and the context switches to the plain socket before the TLS wrapper is closed; a
	 * non-TLS connection gets 534.
	 */
	public void onEvent(StatusEvent2 event) {
		ServiceContext context = event.getServiceContext();
		Connection connection = (context.getConnection());
		if(connection instanceof SSLSocketConnection) {
			sendMessageById(context, 200);
			SSLSocketConnection sslConnection = (SSLSocketConnection)connection;
			sslConnection.setShutdownSSL(shutdownSsl);
			context.setConnection(sslConnection.toSocketConnection());
			sslConnection.close();
		} else {
			sendMessageById(context, 534);
		}
		event.setHandled();
	}

	/**
	 * Only a code of 0 is stored, as a Long under bufferSizeKey, with the stored 200 reply; any
	 * other code gets 200 with messages[13] and leaves the attribute unchanged.
	 */
	public void handle(CloseEvent event) {
		ServiceContext context = event.getServiceContext();
		int size = event.getCode();
		if(size == 0) {
			context.setAttribute(
				bufferSizeKey,
				new Long(size)
			);
			sendMessageById(context, 200);
		} else {
			sendNotification(context, 200,
				messages[13]
			);
		}
		event.setHandled();
	}

	/**
	 * The argument is compared case-insensitively with literals: the first match sets messages[0]
	 * to TRUE, the second clears it unless sslRequired is set (534), and anything else gets 536.
	 */
	public void onEvent(CommandEvent2 event) {
		ServiceContext context = event.getServiceContext();
		String level = event.getArgument();
		if("".equalsIgnoreCase(level)) {
			context.setAttribute(
				messages[0],
				Boolean.TRUE
			);
			sendMessageById(context, 200);
		} else if("".equalsIgnoreCase(level)) {
			if(!sslRequired) {
				context.removeAttribute(
					messages[0]
				);
				sendMessageById(context, 200);
			} else {
                sendMessageById(context, 534);
			}
		} else {
			sendMessageById(context, 536);
		}
		event.setHandled();
	}

	/**
	 * A mode matching messages[8] sets protectionKey, messages[11] clears it, and any other mode
	 * only reports the current state; every path replies 200, with messages[10] when protection is
	 * on and messages[9] when it is off.
	 */
	public void handle(StringEvent event) {
		ServiceContext context = event.getServiceContext();
		String mode = event.getTarget();
		if(messages[8].equalsIgnoreCase(mode)) {
			context.setAttribute(
				protectionKey,
				Boolean.TRUE
			);
            sendNotification(context, 200,
            	messages[10]
            );
		} else if(messages[11].equalsIgnoreCase(mode)) {
			context.removeAttribute(
				protectionKey
			);
            sendNotification(context, 200,
            	messages[9]
            );
		} else {
			sendNotification(context, 200,
				context.getAttribute(protectionKey) != null?
					messages[10] : messages[9]
			);
		}
		event.setHandled();
	}

    @Override
    protected void registerCommands(ConnectionContext context) {
        super.registerCommands(context);
        dispatchEvents(context, commandHandlers2);
    }

	@Override
	protected void bindEventHandlers(ConnectionContext context) {
		super.bindEventHandlers(context);
		context.bind(StatusEvent2.class, this);
		context.bind(CloseEvent.class, this);
		context.bind(CommandEvent2.class, this);
		context.bind(StringEvent.class, this);
	}

	/**
	 * Wraps a plain socket connection in TLS and completes the handshake before returning; a
	 * connection that is not a SocketConnection fails the cast with ClassCastException, and a
	 * failed handshake throws IOException.
	 */
	protected Connection wrapWithTls(
		ServiceContext context, Connection connection,
		boolean useClientMode, boolean requireClientAuth, boolean shutdownOnClose
	) throws IOException, HandleException {
		SSLSocketConnection sslConnection = new SSLSocketConnection(
			((SocketConnection)connection),
			createSocketFactory(context)
		);
		// Mode, client authentication and cipher suites must be set before startHandshake, since
		// SSLSocket uses them for that handshake.
		sslConnection.setOwner(true);
		sslConnection.getSocket().setUseClientMode(useClientMode);
		sslConnection.getSocket().setNeedClientAuth(requireClientAuth);
		restrictCipherSuites(sslConnection.getSocket());
		sslConnection.setShutdownSSL(shutdownOnClose);
		sslConnection.getSocket().startHandshake();
		return sslConnection;
	}

    /**
     * Enables only the suites that are both supported by the socket and listed in the options,
     * matched case-insensitively. With supported A and B and configured b and D, only the suite
     * matching B is enabled; with no overlap none are, and the handshake cannot succeed.
     */
    protected void restrictCipherSuites(SSLSocket socket) {
        Collection enabled = Algorithms.intersection(
            ArrayIterator.iterator(socket.getSupportedCipherSuites()),
            cipherSuites,
            new CipherSuiteMatcher(this));
        socket.setEnabledCipherSuites((String[])enabled.toArray(new String[enabled.size()]));
    }

    /**
     * Opens the data connection for a transfer and returns its TaskHandle, or replies 425 and
     * returns null on any failure.
     */
    @Override
    protected TaskHandle createDataConnection(HandlerEvent event) {
        Connection connection = null;
		ServiceContext context = ((ServiceContext)event.getContext());
        try {
            DataConnector spec = new ResultEvent2(context).dispatch().getResult();
            // An active connection announces its port in the 150 reply, and a passive one uses the
            // stored 150 message; either way, the reply goes out before the connection is opened.
            if(spec.isActive()) {
				sendNotification(context, 150,
					Integer.toString(spec.getPort())
				);
			} else {
				sendMessageById(context, 150);
            }
            connection = (spec.openConnection());
            verifyDataConnection(
				context,
				connection,
				spec.isActive()
            );
			// Wrapped only while messages[0] is set; the socket takes client mode when
			// protectionKey is set and the event flag is clear, and it uses dataNeedClientAuth and
			// shutdownSslOnClose.
			if(context.getAttribute(messages[0]) != null) {
				connection = (wrapWithTls(
					context,
					connection,
					context.getAttribute(protectionKey) != null && !event.isFlagSet(),
					dataNeedClientAuth,
					shutdownSslOnClose
				));
			}
            TransferCodec codec = new ValueEvent2(context).dispatch().getValue();
            TaskHandle handle = new TaskHandle(
				context,
				connection,
				codec
			);
			context.setAttribute(
				messages[4],
				handle
			);
			return handle;
        } catch(Throwable throwable) {
            // If wrapping failed, connection still refers to the unwrapped one, because the
            // assignment never happened, so that is the connection closed.
            if(connection != null) {
                connection.close();
            }
            sendMessageById(context, 425);
		}
		return null;
    }

    /**
     * On a TLS control connection, sets owner to true and TLS shutdown to false before the
     * parent's closeSession2 runs.
     */
    @Override
    protected void closeSession2(ConnectionContext context) {
		Connection connection = (context.getConnection());
		if(connection instanceof SSLSocketConnection) {
            ((SSLSocketConnection)connection).setOwner(true);
			((SSLSocketConnection)connection).setShutdownSSL(false);
		}
		super.closeSession2(context);
    }

	protected SSLSocketFactory createSocketFactory(ServiceContext context) throws HandleException {
		Certificate[] trustedCertificates = new KeyStoreEvent(context)
			.dispatch().getCertificateChain();
		try {
			return SSLContextTools.createContext(messages[6],
				privateKey,
				certificates,
				trustedCertificates,
				SSLContextTools.DEFAULT_PARAMETERS, false
			).getSocketFactory();
		} catch(Throwable throwable) {
			// Any failure while building the context becomes a RuntimeException that carries only
			// messages[7], without the original exception as its cause.
			throw new RuntimeException(messages[7]);
        }
    }

    private void logFailure(Throwable throwable) {
        if(!logger.isLoggable(Level.FINE)) {
            return;
        }
        logger.log(Level.FINE,
        	messages[12],
        	throwable
        );
    }

    static {
        char[] keyChars = toChars("");
        protectionKey = decode(keyChars).intern();
        bufferSizeKey = decode(toChars("")).intern();
		messages = (new String[]{
			decode(toChars("")).intern(),
			decode(toChars("")).intern(),
			decode(toChars("")).intern(),
			decode(toChars("")).intern(),
			decode(toChars("")).intern(),
			decode(toChars("")).intern(),
			decode(toChars("")).intern(),
			decode(toChars("")).intern(),
			decode(toChars("")).intern(),
			decode(toChars("")).intern(),
			decode(toChars("")).intern(),
			decode(toChars("")).intern(),
			decode(toChars("")).intern(),
			decode(toChars("")).intern()
		});
    }

    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 0x64;
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(char[] chars) {
        // Keys cycle by index modulo 5 through 90, 25, 122, 114, 100; index 6 gives 6 % 5 = 1, so
        // key 25. The array is rewritten in place.
        for(int i = 0; i < chars.length; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
