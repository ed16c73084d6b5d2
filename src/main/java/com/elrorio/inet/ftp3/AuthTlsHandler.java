/*
 * Starts a control session on the plain connection and upgrades it to TLS only when asked, as a
 * subclass of TlsSessionHandler. handle checks the remote address, sets the timeout, applies
 * session settings and sends the welcome without wrapping. onConnectionEvent later checks the
 * requested mechanism, replies 234 and swaps the context's connection for a TLS wrapper built by
 * the inherited wrapWithTls. registerCommands and bindEventHandlers each run the parent's setup
 * first and then add their own entries.
 */
package com.elrorio.inet.ftp3;

import com.elrorio.inet.AccessDeniedException;
import com.elrorio.inet.ConnectionEvent;
import com.elrorio.inet.ConnectionEventHandler;
import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.RequestFailure;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.TextCodec;
import com.elrorio.inet.command.MessageCodec;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;

public class AuthTlsHandler extends TlsSessionHandler implements ConnectionEventHandler {

    protected static final String secureKey;
    protected static final String protectionKey2;
    protected static final String tlsEnabledKey;

    protected static final MessageCodec dataHandler;

    /**
     * Six interned strings read by position: [0] is an attribute key for the rejection reason, [1]
     * and [2] are passed to getMessage for the 421 text, [3] and [4] are compared with the
     * requested mechanism, and [5] is the FINE log text.
     */
    private static final String[] messages3;

    public AuthTlsHandler(TlsOptions options) {
        super(options);
    }

    /**
     * Unlike the parent, this never wraps the connection, so the session starts in plain text;
     * finally marks the event handled on every path, including the 421 ones.
     */
    @Override
    public void handle(DispatchEvent event) {
        ServiceContext context = event.getServiceContext();
        try {
            checkRemoteAddress(context);
            context.getConnection().setTimeout(timeout);
            applySessionSettings(context);
            sendWelcome(context);
        } catch(AccessDeniedException denied) {
            context.setAttribute(
                messages3[0],
                denied.getMessage()
            );
            sendNotification(
                context,
                421,
                getMessage((EventContext) context,
                    messages3[1]
                )
            );
            context.disconnect();
        } catch(RequestFailure failure) {
            context.setAttribute(
                messages3[0],
                failure.getMessage()
            );
            sendNotification(
                context,
                421,
                getMessage((EventContext) context,
                    messages3[2]
                )
            );
            context.disconnect();
        } catch(Throwable throwable) {
            // Any other failure is logged only at FINE and answered with the stored 421 reply
            // rather than a custom text.
            logFailure2(throwable);
            sendMessageById(context, 421);
            context.disconnect();
        } finally {
            event.setHandled();
        }
    }

    public void onConnectionEvent(ConnectionEvent event) {
        ServiceContext context = event.getServiceContext();
        String mechanism = event.getValue();
        Connection connection = context.getConnection();
        // Reads as: not a SocketConnection, or a value matching neither messages3[3] nor
        // messages3[4] case-insensitively; a null mechanism matches neither and gets 534.
        if(!(connection instanceof SocketConnection) || !messages3[3].equalsIgnoreCase(mechanism) && !messages3[4].equalsIgnoreCase(mechanism)) {
            sendMessageById(context, 534);
            event.setHandled();
            return;
        }
        logout(context);
        // The 234 reply is written on the plain connection, before wrapWithTls starts the
        // server-side handshake.
        sendMessageById(context, 234);
        // tlsEnabledKey is given TRUE only when sslRequired is set, and null otherwise.
        context.setAttribute(
            tlsEnabledKey,
            sslRequired? Boolean.TRUE : null);
        try {
            // Server mode, client authentication per needClientAuth and no TLS shutdown on close;
            // if wrapping throws, setConnection is never reached and the plain connection stays in
            // place.
            context.setConnection(wrapWithTls(context, connection, false, needClientAuth, false));
        } catch(Throwable throwable) {
            // A failed wrap or handshake ends the session with 421; finally still marks the event
            // handled before the return completes.
            sendMessageById(context, 421);
            context.disconnect();
            return;
        } finally
        {
            event.setHandled();
        }
    }

    @Override
    protected void registerCommands(ConnectionContext context) {
        super.registerCommands(context);
        dispatchEvents(context, new MessageCodec[] {
            dataHandler
        });
    }

    @Override
    protected void bindEventHandlers(ConnectionContext context) {
        super.bindEventHandlers(context);
        context.bind(ConnectionEvent.class, this);
    }

    private void logFailure2(Throwable throwable) {
        if(!logger.isLoggable(Level.FINE))
            return;
        logger.log(Level.FINE, messages3[5], throwable);
    }

    static {
        char[] keyChars = toChars("");
        secureKey = decode(keyChars).intern();
        tlsEnabledKey = decode(toChars("")).intern();
        protectionKey2 = decode(toChars("")).intern();
        messages3 = (new String[] {
            decode(toChars("")).intern(), decode(toChars("")).intern(), decode(toChars("")).intern(), decode(toChars("")).intern(), decode(toChars("")).intern(), decode(toChars("")).intern()
        });
        dataHandler = new TextCodec();
    }

    private static char[] toChars(String text) {
        // Only one-character text gets an extra XOR with 0x3a here, before decode applies its
        // index-0 key; text of any other length passes through unchanged.
        char[] chars = text.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 0x3a;
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(char[] chars) {
        // Keys cycle by index modulo 5 through 68, 43, 7, 61, 58; index 7 gives 7 % 5 = 2, so key
        // 7. The array is changed in place.
        for(int i = 0; i < chars.length; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
