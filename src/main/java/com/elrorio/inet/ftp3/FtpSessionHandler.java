/*
 * Runs the control side of an FTP-style session for a single connection context, answering each
 * parsed command with a numeric reply code. On connect it stores per-connection state (a command
 * sink, the default locale) and binds itself as handler for every command event type. The read
 * loop in handle(HandledEvent) turns incoming lines into requests and dispatches them, and each
 * command handler replies through sendMessageById or sendNotification. Login, logout and data
 * transfers share state through context attributes keyed by entries of the strings table, and at
 * most one data task is kept per connection.
 */
package com.elrorio.inet.ftp3;

import com.elrorio.inet.ConnectedEventHandler;
import com.elrorio.inet.AccessCheckEvent;
import com.elrorio.inet.AccessDeniedException;
import com.elrorio.inet.EnvironmentRequestHandler;
import com.elrorio.inet.BaseRequest;
import com.elrorio.inet.BufferCodec;
import com.elrorio.inet.HandledEventHandler;
import com.elrorio.inet.ClosedEvent;
import com.elrorio.inet.ConnectedEventCodec;
import com.elrorio.inet.StringValueEventVisitor;
import com.elrorio.inet.ConnectedEvent;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.ContextEvent3;
import com.elrorio.inet.ContextEvent4;
import com.elrorio.inet.CloseEventHandler;
import com.elrorio.inet.DataConnector;
import com.elrorio.inet.DefaultCodec;
import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.EmptyCommand;
import com.elrorio.inet.EmptyMessage;
import com.elrorio.inet.EntryHandler;
import com.elrorio.inet.EnvironmentRequest;
import com.elrorio.inet.ErrorHandler;
import com.elrorio.inet.EventPayload;
import com.elrorio.inet.ExitEventHandler;
import com.elrorio.inet.HandledEvent;
import com.elrorio.inet.HandledEvent3;
import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.HandlerEvent2;
import com.elrorio.inet.HandlerVisitor;
import com.elrorio.inet.InetException;
import com.elrorio.inet.LineCodec;
import com.elrorio.inet.MessageSerializer2;
import com.elrorio.inet.MessageVisitor;
import com.elrorio.inet.NameValueCodec;
import com.elrorio.inet.NamedEvent2;
import com.elrorio.inet.NoParameterCommand;
import com.elrorio.inet.NoParameterEvent;
import com.elrorio.inet.NotifyEvent2;
import com.elrorio.inet.PairCodec2;
import com.elrorio.inet.StringParamListener;
import com.elrorio.inet.PathRequest;
import com.elrorio.inet.RangeRequest;
import com.elrorio.inet.EmptyCommandFormat;
import com.elrorio.inet.ReplyHandler2;
import com.elrorio.inet.RequestEventHandler;
import com.elrorio.inet.RequestEventHandler2;
import com.elrorio.inet.RequestFailure;
import com.elrorio.inet.RequestHandlerBase;
import com.elrorio.inet.ResultEvent2;
import com.elrorio.inet.ServerEventHandler;
import com.elrorio.inet.SessionEventHandler2;
import com.elrorio.inet.SessionEventHandler3;
import com.elrorio.inet.SingleCodec;
import com.elrorio.inet.SingleStringCodec;
import com.elrorio.inet.SourcedEvent;
import com.elrorio.inet.StringCommand2;
import com.elrorio.inet.StringParamEvent2;
import com.elrorio.inet.StringValueEvent;
import com.elrorio.inet.SubsystemRequest;
import com.elrorio.inet.TaskHandle;
import com.elrorio.inet.TextEventCodec;
import com.elrorio.inet.ClosedEventFormat;
import com.elrorio.inet.TextRequestCodec;
import com.elrorio.inet.TransferEventHandler6;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.UpperCaseNameEvent;
import com.elrorio.inet.SubsystemRequestHandler;
import com.elrorio.inet.ValueCommand;
import com.elrorio.inet.ValueEvent2;
import com.elrorio.inet.ValueEventHandler2;
import com.elrorio.inet.command.ErrorNotification;
import com.elrorio.inet.command.EventSink;
import com.elrorio.inet.command.MessageCodec;
import com.elrorio.inet.command.TransferCodec;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;

import java.io.InterruptedIOException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FtpSessionHandler extends RequestHandlerBase implements UpdateHandler,
        TransferEventHandler6, RequestEventHandler, HandlerVisitor, SessionEventHandler3, HandledEventHandler,
        ConnectedEventHandler, StringValueEventVisitor, StringParamListener, ReplyHandler2, SessionEventHandler2, RequestEventHandler2,
        ExitEventHandler, EnvironmentRequestHandler, MessageVisitor, ValueEventHandler2, ErrorHandler, EntryHandler,
        SubsystemRequestHandler, CloseEventHandler, ServerEventHandler {
	
	
    /**
     * Thirty constants filled once in the static block; entries serve as context attribute keys,
     * log messages, logger name, assertion texts and fixed reply text.
     */
    private static final String[] strings;
	/**
	 * Reply text sent with 421 when the connection-time access check is denied, and when
	 * checkDataConnectionHost fails.
	 */
	protected static final String errorMessage = decode(toChars(""));

	/**
	 * Reply text sent with 421 when the connection-time checks end in a RequestFailure.
	 */
	protected static final String banMessage = decode(toChars(""));

    /**
     * Custom greeting; sendWelcome falls back to the default 220 reply when StringTools rejects
     * it.
     */
    protected final String welcomeMessage;

	/**
	 * One shared array handed to dispatchEvents for every new connection; its order sets the order
	 * of entries in the feature and help listings.
	 */
	protected static final MessageCodec[] commandHandlers = new MessageCodec[] {
			new ConnectedEventCodec(), new NameValueCodec(), new MessageSerializer2(),
			new EmptyCommandFormat(), new TextEventCodec(), new TextRequestCodec(),
			new LineCodec(), new PairCodec2(), new SingleStringCodec(), new BufferCodec(),
			new DefaultCodec(), new ClosedEventFormat(), new SingleCodec(), };
	
    /**
     * Supported languages in preference order; entry 0 is each new connection's starting locale,
     * and on duplicate languages findLocale returns the earliest.
     */
    protected final Locale[] locales;

    /**
     * Control connection timeout set on each connection before the welcome is sent; the
     * constructor rejects negative values.
     */
    protected final long timeout;

    /**
     * When set, an active-mode data connection must come from the same host as the control
     * connection.
     */
    protected final boolean strictActiveHost;

    /**
     * When set, a passive-mode data connection must come from the same host as the control
     * connection.
     */
    protected final boolean strictPassiveHost;

    protected final Logger logger;

    static {
		// The array is sized to exactly 30 entries, so the highest index any method may use is 29.
		strings = new String[30];
		strings[0] = decode(toChars(""));
		strings[1] = decode(toChars(""));
		strings[2] = decode(toChars(""));
		strings[3] = decode(toChars(""));
		strings[4] = decode(toChars(""));
		strings[5] = decode(toChars(""));
		strings[6] = decode(toChars(""));
		strings[7] = decode(toChars(""));
		strings[8] = decode(toChars(""));
		strings[9] = decode(toChars(""));
		strings[10] = decode(toChars(""));
		strings[11] = decode(toChars(""));
		strings[12] = decode(toChars(""));
		strings[13] = decode(toChars(""));
		strings[14] = decode(toChars(""));
		strings[15] = decode(toChars(""));
		strings[16] = decode(toChars(""));
		strings[17] = decode(toChars(""));
		strings[18] = decode(toChars(""));
		strings[19] = decode(toChars(""));
		strings[20] = decode(toChars(""));
		strings[21] = decode(toChars(""));
		strings[22] = decode(toChars(""));
		strings[23] = decode(toChars(""));
		strings[24] = decode(toChars(""));
		strings[25] = decode(toChars(""));
		strings[26] = decode(toChars(""));
		strings[27] = decode(toChars(""));
		strings[28] = decode(toChars(""));
		strings[29] = decode(toChars(""));
    }
    /**
     * Copies settings once; the asserts make construction fail unless at least one locale exists
     * and the timeout is zero or more.
     */
    public FtpSessionHandler(SessionSettings settings) {
        this.welcomeMessage = settings.getArgument();
        this.locales = settings.getLocales();
        Assert.greater(this.locales.length, 0L, strings[22]);
        this.timeout = settings.getLimit();
        Assert.greaterOrEqual(this.timeout, 0L, strings[23]);
        this.strictActiveHost = settings.isEnabled();
        this.strictPassiveHost = settings.isAllowed();
        this.logger = Logger.getLogger(strings[21]);
    }

    /**
     * Sets up a new connection; the sink must be stored under strings[7] before any read, write or
     * codec lookup, because those all fetch it by that key and would fail on null.
     */
    public void handle(ConnectionEvent2 event) {
        ConnectionContext context = event.getConnection();
        createCommandState(context);
        registerCommands(context);
        bindEventHandlers(context);
        // Each connection starts with the first configured locale; the language command may
        // replace it later.
        context.setAttribute(strings[6], this.locales[0]);
    }

    /**
     * Admits the connection: access check, timeout, session settings, then greeting, in that
     * order, so no greeting is sent to a refused client.
     */
    public void handle(DispatchEvent event) {
        ConnectionContext context = event.getServiceContext();
        try {
            checkRemoteAddress(context);
            context.getConnection().setTimeout(this.timeout);
            applySessionSettings(context);
            sendWelcome(context);
        } catch (AccessDeniedException e) {
            // The denial text is kept under strings[8] so later handlers can read why the
            // connection was refused.
            context.setAttribute(strings[8], e.getMessage());
            sendNotification(context, 421, getMessage(context, errorMessage));
            context.disconnect();
        } catch (RequestFailure e) {
            context.setAttribute(strings[8], e.getMessage());
            sendNotification(context, 421, getMessage(context, banMessage));
            context.disconnect();
        } catch (Throwable e) {
            logUnexpectedError(e);
            sendMessageById(context, 421);
            context.disconnect();
        } finally {
            // Marked handled on every path, including after a disconnect.
            event.setHandled();
        }
    }

    /**
     * Writes an outgoing notification carried as the event source to the sink, then dispatches it
     * for other listeners; any failure closes the connection and leaves the event unhandled.
     */
    public void handle(SourcedEvent sourcedEvent) {
        ConnectionContext context = sourcedEvent.getServiceContext();
        try {
            ((EventSink) context.getAttribute(strings[7])).write((ErrorNotification) sourcedEvent.getSource());
            new ContextEvent4(context, sourcedEvent.getSource()).dispatch();
            sourcedEvent.setHandled();
        } catch (Throwable e) {
            logCommandError(e);
            context.disconnect();
        }
    }

    /**
     * Reads the next request from the sink, dispatches it and stores it as the event result; the
     * loop only repeats after a read timeout while a data task is stored.
     */
    public void handle(HandledEvent event) {
        ConnectionContext connectionContext = event.getConnection();
        while (true) {
            try {
                BaseRequest message = ((EventSink) connectionContext.getAttribute(strings[7])).read(connectionContext);
                new ContextEvent3(connectionContext, message).dispatch();
                event.setResult(message);
                return;
            } catch (InterruptedIOException e) {
                // A read timeout while a data transfer is running only retries the read
                if (connectionContext.getAttribute(strings[2]) == null) {
                    // With no data task, a read timeout means the client went idle, so the session
                    // ends with 421 and a disconnect.
                    logInterruptedIo(e);
                    sendNotification(connectionContext, 421, getMessage(connectionContext, strings[27]));
                    connectionContext.disconnect();
                    return;
                }
            } catch (Throwable e) {
                // Any other read or dispatch failure disconnects silently, with only a FINE log
                // entry.
                logTransferError(e);
                connectionContext.disconnect();
                return;
            }
        }
    }

    /**
     * Gives the transfer a data task: a new one when none is stored or the stored one is done,
     * otherwise the running task with a 125 reply.
     */
    public void handleSession(HandlerEvent event) {
        ConnectionContext context = (ConnectionContext) event.getContext();
        TaskHandle task = (TaskHandle) context.getAttribute(strings[2]);
        if (task == null || task.isDone()) {
            task = createDataConnection(event);
        } else {
            sendMessageById(context, 125);
        }
        // A null task means createDataConnection failed and already replied 425, so no payload is
        // set.
        if (task != null) {
            event.setPayload(task);
        }
    }

    /**
     * Stops any running transfer: cancel, then block until it ends before removing it, so a new
     * task cannot start while the old one still runs.
     */
    public void handleEvent(HandledEvent3 event) {
        EventContext context = event.getContext();
        TaskHandle task = (TaskHandle) context.getAttribute(strings[2]);
        if (task != null) {
            task.cancel();
            task.waitUntilDone();
        }
        context.removeAttribute(strings[2]);
        event.setHandled();
    }

    /**
     * Requires a logged-in account, replies 226, then fires HandledEvent3 to cancel any transfer;
     * without an account it replies 530 and touches no task.
     */
    public void handle35(ConnectedEvent event) {
        ConnectionContext context = event.getConnection();
        try {
            requireAuthenticated(context);
            sendMessageById(context, 226);
            new HandledEvent3(context).fire();
        } catch (InetException e) {
            sendMessageById(context, 530);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Accepted only for a logged-in account, answered 202 with no other effect; otherwise 530.
     */
    public void visit(StringValueEvent event) {
        ConnectionContext context = event.getConnection();
        try {
            requireAuthenticated(context);
            sendMessageById(context, 202);
        } catch (InetException e) {
            sendMessageById(context, 530);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Stores the given value under strings[3] without checking it and always replies 200.
     */
    public void handle(StringParamEvent2 event) {
        ConnectionContext context = event.getConnection();
        context.setAttribute(strings[3], event.getValue());
        sendMessageById(context, 200);
        event.setHandled();
    }

    public void onReply(EmptyCommand event) {
        ConnectionContext context = event.getConnection();
        MessageCodec[] handlers = getCommandHandlers(context);
        StringBuffer buffer = new StringBuffer(strings[19]).append(strings[20]);
        for (int i = 0; i < handlers.length; i++) {
            MessageCodec handler = handlers[i];
            if (handler.isFeature()) {
                buffer.append(handler.getName());
                // The language codec's line also lists the languages, marking the current one.
                if (handler instanceof TextRequestCodec) {
                    buffer.append(buildLanguageList(context));
                }
                buffer.append(strings[20]);
            }
        }
        buffer.append(strings[16]).append(strings[20]);
        buffer.append(strings[15]).append(strings[20]);
        buffer.append(strings[18]).append(strings[20]);
        buffer.append(strings[17]);
        sendNotification(context, 211, buffer.toString());
        event.setHandled();
    }

    /**
     * A non-empty upper-cased name asks for help on one command; an empty name lists all commands.
     */
    public void visit(UpperCaseNameEvent event) {
        ConnectionContext context = event.getConnection();
        String name = event.getUpperName();
        if (name.length() > 0) {
            sendHelpForCommand(context, name);
        } else {
            sendHelpList(context);
        }
        event.setHandled();
    }

    /**
     * Empty argument reports the current language, for example a German locale gives a 200 reply
     * of DE; otherwise it switches language or replies 504 for an unknown one.
     */
    public void handleRequest(StringCommand2 command) {
        ConnectionContext context = command.getConnection();
        String language = command.getValue();
        if (language.length() == 0) {
            sendNotification(context, 200, ((Locale) context.getAttribute(strings[6])).getLanguage().toUpperCase());
            command.setHandled();
            return;
        }
        Locale match = findLocale(language);
        if (match != null) {
            // The locale is replaced only on a match, so a failed request keeps the previous
            // language.
            context.setAttribute(strings[6], match);
            sendMessageById(context, 200);
        } else {
            sendMessageById(context, 504);
        }
        command.setHandled();
    }

    /**
     * Accepted with a plain 200 reply and no state change.
     */
    public void onEvent(NoParameterEvent event) {
        sendMessageById(event.getConnection(), 200);
        event.setHandled();
    }

    /**
     * Same rule as visit(StringValueEvent): 202 when logged in, 530 otherwise, always handled.
     */
    public void onEnvironmentRequest(EnvironmentRequest request) {
        ConnectionContext context = request.getConnection();
        try {
            requireAuthenticated(context);
            sendMessageById(context, 202);
        } catch (InetException e) {
            sendMessageById(context, 530);
        } finally {
            request.setHandled();
        }
    }

    /**
     * Completes a login using the name stored by onSubsystemRequest and the command's parameter as
     * the password.
     */
    public void visit(ValueCommand command) {
        ConnectionContext context = command.getConnection();
        String name = (String) context.getAttribute(strings[13]);
        // The stored name is removed before checking, so each attempt needs a fresh name command,
        // and a second password without one gets 503.
        context.removeAttribute(strings[13]);
        String password = command.getParameter();
        try {
            if (name == null) {
                sendMessageById(context, 503);
                return;
            }
            PathRequest pathRequest = new PathRequest(name, password, context.getConnection().getRemoteAddress());
            // post may return a different request object, so its result replaces the local one
            // before the account is read.
            pathRequest = context.post(pathRequest);
            // An account marked secured is refused over a SocketConnection; the thrown exception
            // takes the 530 path.
            if (pathRequest.getAccount().isSecured() && (context.getConnection() instanceof SocketConnection)) {
                throw new Exception(strings[10]);
            }
            // Account, group and entry are stored under three keys that logout removes together.
            context.setAttribute(strings[14], pathRequest.getAccount());
            context.setAttribute(strings[12], pathRequest.getGroup());
            context.setAttribute(strings[11], pathRequest.getEntry());
            sendMessageById(context, 230);
            // Listeners are told of the successful login with an empty message.
            new NotifyEvent2(context, name, true, "").fire();
        } catch (Exception e) {
            sendMessageById(context, 530);
            // The failure text falls back to toString when the exception has no message.
            new NotifyEvent2(context, name, false, e.getMessage() != null ? e.getMessage() : e.toString()).fire();
            // After a failed login the control peer address is checked again, and the session is
            // dropped with 421 if that check throws.
            checkDataConnectionHost(context);
        } finally {
            command.setHandled();
        }
    }

    /**
     * Ends the session: stops any transfer, logs out, replies 221, then closes.
     */
    public void handleNoParameterCommand(NoParameterCommand event) {
        ConnectionContext context = event.getConnection();
        new HandledEvent3(context).fire();
        logout(context);
        sendMessageById(context, 221);
        closeSession2(context);
        event.setHandled();
    }

    /**
     * Resets the session without closing it: stops any transfer, logs out and sends the greeting
     * again.
     */
    public void handle12(EmptyMessage message) {
        ConnectionContext context = message.getConnection();
        new HandledEvent3(context).fire();
        logout(context);
        sendWelcome(context);
        message.setHandled();
    }

    public void onEntry(ClosedEvent command) {
        ConnectionContext context = command.getConnection();
        // Replies 215 with the fixed text held in strings[29].
        sendNotification(context, 215, strings[29]);
        command.setHandled();
    }

    /**
     * Starts a login: ends any current login, keeps the name under strings[13] for the password
     * step and replies 331.
     */
    public void onSubsystemRequest(SubsystemRequest event) {
        ConnectionContext context = event.getConnection();
        logout(context);
        context.setAttribute(strings[13], event.getValue());
        sendMessageById(context, 331);
        event.setHandled();
    }

    /**
     * Answered with 500 and no other effect.
     */
    public void onEvent(NamedEvent2 event) {
        ConnectionContext context = event.getConnection();
        sendMessageById(context, 500);
        event.setHandled();
    }

    /**
     * Answered with 501 and no other effect.
     */
    public void handle32(EventPayload payload) {
        ConnectionContext context = payload.getConnection();
        sendMessageById(context, 501);
        payload.setHandled();
    }

    protected void createCommandState(ConnectionContext context) {
        EventSink sink = new EventSink();
        context.setAttribute(strings[7], sink);
    }

    protected void registerCommands(ConnectionContext context) {
        // Registers the shared codec array on this connection's context.
        dispatchEvents(context, commandHandlers);
    }

    /**
     * Binds this object for each event type it handles; an event type missing here never reaches
     * its handler method.
     */
    protected void bindEventHandlers(ConnectionContext context) {
        context.bind(DispatchEvent.class, this);
        context.bind(SourcedEvent.class, this);
        context.bind(HandledEvent.class, this);
        context.bind(HandlerEvent.class, this);
        context.bind(HandledEvent3.class, this);
        context.bind(ConnectedEvent.class, this);
        context.bind(StringValueEvent.class, this);
        context.bind(StringParamEvent2.class, this);
        context.bind(EmptyCommand.class, this);
        context.bind(UpperCaseNameEvent.class, this);
        context.bind(StringCommand2.class, this);
        context.bind(NoParameterEvent.class, this);
        context.bind(EnvironmentRequest.class, this);
        context.bind(ValueCommand.class, this);
        context.bind(NoParameterCommand.class, this);
        context.bind(EmptyMessage.class, this);
        context.bind(ClosedEvent.class, this);
        context.bind(SubsystemRequest.class, this);
        context.bind(NamedEvent2.class, this);
        context.bind(EventPayload.class, this);
    }

    /**
     * Posts an access check for the control peer, with the flag set true; a refusal surfaces as an
     * exception to handle(DispatchEvent).
     */
    protected void checkRemoteAddress(ConnectionContext context) throws RequestException {
        AccessCheckEvent event = new AccessCheckEvent(context.getConnection().getRemoteAddress(),
                context.getConnection().getRemotePort(), true);
        context.post(event);
    }

    /**
     * Throws InetException when requireAccount finds no logged-in account.
     */
    protected void requireAuthenticated(ConnectionContext context) throws InetException {
        requireAccount(context);
    }

    /**
     * Starts with a space, separates entries with strings[5] and appends '*' to the current one;
     * for locales en and de with de current it gives " EN", the separator, then "DE*".
     */
    protected String buildLanguageList(ConnectionContext context) {
        StringBuffer buffer = new StringBuffer(" ");
        Locale current = (Locale) context.getAttribute(strings[6]);
        for (int i = 0; i < this.locales.length; i++) {
            if (i > 0) {
                buffer.append(strings[5]);
            }
            buffer.append(this.locales[i].getLanguage().toUpperCase());
            if (this.locales[i].equals(current)) {
                buffer.append('*');
            }
        }
        return buffer.toString();
    }

    /**
     * Matches on language only and ignores case, so "en" and "EN" both find an English locale;
     * returns null when none matches.
     */
    protected Locale findLocale(String name) {
        for (int i = 0; i < this.locales.length; i++) {
            Locale locale = this.locales[i];
            if (locale.getLanguage().equalsIgnoreCase(name)) {
                return locale;
            }
        }
        return null;
    }

    /**
     * Compares names exactly, so callers pass the upper-cased name; an unknown name gets a 214
     * reply made of the name and strings[25].
     */
    protected void sendHelpForCommand(ConnectionContext context, String name) {
        MessageCodec[] handlers = getCommandHandlers(context);
        for (int i = 0; i < handlers.length; i++) {
            MessageCodec handler = handlers[i];
            if (handler.getName().equals(name)) {
                sendNotification(context, 214, handler.getHelp());
                return;
            }
        }
        sendNotification(context, 214, name + strings[25]);
    }

    /**
     * Lists every registered codec, not only features, one per line inside a 211 reply.
     */
    protected void sendHelpList(ConnectionContext context) {
        MessageCodec[] handlers = getCommandHandlers(context);
        StringBuffer buffer = new StringBuffer(strings[24]).append(strings[20]);
        for (int i = 0; i < handlers.length; i++) {
            buffer.append(handlers[i].getName()).append(strings[20]);
        }
        buffer.append(strings[17]);
        sendNotification(context, 211, buffer.toString());
    }

    /**
     * Does nothing when no account is stored; otherwise HandlerEvent2 is dispatched before the
     * attributes go, so listeners still see the account.
     */
    protected void logout(ConnectionContext context) {
        Account account = (Account) context.getAttribute(strings[14]);
        if (account != null) {
            new HandlerEvent2(context).dispatch();
            context.removeAttribute(strings[14]);
            context.removeAttribute(strings[12]);
            context.removeAttribute(strings[11]);
        }
    }

    /**
     * Gets connection details, sends 150, opens and checks the data connection, then wraps it with
     * the transfer codec in a task stored under strings[2].
     */
    protected TaskHandle createDataConnection(HandlerEvent event) {
        ConnectionContext context = (ConnectionContext) event.getContext();
        Connection dataConnection = null;
        try {
            ResultEvent2 request = new ResultEvent2(context);
            DataConnector connectionDetails = request.dispatch().getResult();
            // In active mode the 150 reply carries the port number as its text; passive mode uses
            // the default 150 text.
            if (connectionDetails.isActive()) {
                sendNotification(context, 150, Integer.toString(connectionDetails.getPort()));
            } else {
                sendMessageById(context, 150);
            }
            dataConnection = connectionDetails.openConnection();
            verifyDataConnection(context, dataConnection, connectionDetails.isActive());
            ValueEvent2 valueRequest = new ValueEvent2(context);
            TransferCodec transferCodec = valueRequest.dispatch().getValue();
            TaskHandle dataTask = new TaskHandle(context, dataConnection, transferCodec);
            context.setAttribute(strings[2], dataTask);
            return dataTask;
        } catch (Throwable e) {
            // A connection opened before the failure is closed here; any failure logs a warning,
            // replies 425 and returns null, leaving no task stored.
            if (dataConnection != null) {
                dataConnection.close();
            }
            this.logger.log(Level.WARNING, strings[1], e);
            sendMessageById(context, 425);
            return null;
        }
    }

    /**
     * Posts an access check for the data peer, flag false, then applies the same-host rule for the
     * current mode.
     */
    protected void verifyDataConnection(ConnectionContext context, Connection dataConnection, boolean active)
            throws Exception {
        AccessCheckEvent checkEvent = new AccessCheckEvent(dataConnection.getRemoteAddress(),
                dataConnection.getRemotePort(), false);
        context.post(checkEvent);
        boolean sameHost = InetTools.sameHost(context.getConnection().getRemoteAddress(),
                dataConnection.getRemoteAddress());
        // Example: active mode with strictActiveHost set and the data peer on another host throws;
        // the same peer in passive mode with strictPassiveHost unset is accepted.
        if (!sameHost && ((active && this.strictActiveHost) || (!active && this.strictPassiveHost))) {
            throw new Exception(strings[28]);
        }
    }

    protected void sendWelcome(ConnectionContext context) {
        if (StringTools.isValidString(this.welcomeMessage)) {
            sendNotification(context, 220, this.welcomeMessage);
        } else {
            sendMessageById(context, 220);
        }
    }

    /**
     * Fires HandledEvent3 to stop any transfer before the control connection is dropped.
     */
    protected void closeSession2(ConnectionContext context) {
        new HandledEvent3(context).fire();
        context.disconnect();
    }

    /**
     * Posts an access check for the control peer with the flag false; if it throws, the session
     * gets 421 with errorMessage and is disconnected.
     */
    private void checkDataConnectionHost(ConnectionContext context) {
        try {
            AccessCheckEvent event = new AccessCheckEvent(context.getConnection().getRemoteAddress(), context
                    .getConnection().getRemotePort(), false);
            context.post(event);
        } catch (Exception e) {
            sendNotification(context, 421, getMessage(context, errorMessage));
            context.disconnect();
        }
    }

    /**
     * Reads the codecs from this connection's sink, so the listings show what was registered on
     * this context.
     */
    protected MessageCodec[] getCommandHandlers(ConnectionContext context) {
        EventSink sink = (EventSink) context.getAttribute(strings[7]);
        return sink.getCodecs();
    }

    /**
     * Posts a RangeRequest and stores what it builds as the session via SessionAttributes; the
     * context must also be a ServiceContext or the cast fails.
     */
    protected void applySessionSettings(ConnectionContext context) throws RequestException {
        RangeRequest rangeRequest = context.post(new RangeRequest());
        SessionAttributes.setSession(rangeRequest.build(), (ServiceContext) context);
    }

    /**
     * The level is tested first so nothing is logged unless FINE is enabled.
     */
    private void logUnexpectedError(Throwable e) {
        if (!this.logger.isLoggable(Level.FINE)) {
            return;
        }
        this.logger.log(Level.FINE, strings[0], e);
    }

    private void logCommandError(Throwable e) {
        if (!this.logger.isLoggable(Level.FINE)) {
            return;
        }
        this.logger.log(Level.FINE, strings[4], e);
    }

    private void logTransferError(Throwable e) {
        if (!this.logger.isLoggable(Level.FINE)) {
            return;
        }
        this.logger.log(Level.FINE, strings[9], e);
    }

    private void logInterruptedIo(Throwable e) {
        if (!this.logger.isLoggable(Level.FINE)) {
            return;
        }
        this.logger.log(Level.FINE, strings[26], e);
    }
    
    /**
     * A one-character string gets an extra XOR with 6 before decoding; empty and longer strings
     * pass through unchanged.
     */
    private static char[] toChars(String str) {
        char[] defaultChars = str.toCharArray();
        if (defaultChars.length == 1) {
            defaultChars[0] = (char) (defaultChars[0] ^ 6);
        }
        return defaultChars;
    }

    // Restores an encoded string constant by XOR with a five-value key cycle
    private static String decode(char[] encryptedChars) {
        int len = encryptedChars.length;
        // Works in place on the array it is given, which toChars has just created for this call.
        char[] decoded = encryptedChars;
        for (int key = 0; key < len; key++) {
            decoded[key] = (char) (decoded[key] ^ getKeyModifier(key % 5));
        }
        // Interning lets equal constants share one String instance.
        return new String(decoded).intern();
    }

    /**
     * Supplies the key for a position in the five-step cycle; remainder 4 falls to the default
     * branch.
     */
    private static int getKeyModifier(int remainder) {
        switch (remainder) {
            case 0:
                return 127;
            case 1:
                return 35;
            case 2:
                return 71;
            case 3:
                return 17;
            default:
                return 6;
        }
    }

}
