package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;
import com.elrorio.inet.command.TransferCodec;
import com.elrorio.util.event.EventContext;

import java.util.HashMap;
import java.util.Map;

public class AuthenticationHandler2 extends RequestHandlerBase implements UpdateHandler, ValueHandler, StringParamEventHandler, ResponseHandler2, UpperCaseValueEventHandler, ErrorHandler {

    protected static final String FIRST_ATTRIBUTE = decode(toChars(""));
    protected static final String SECOND_ATTRIBUTE = decode(toChars(""));
    protected static final String THIRD_ATTRIBUTE = decode(toChars(""));
    protected static final MessageCodec[] DEFAULT_HANDLERS = new MessageCodec[]{
            new StringParamEventCodec(),
            new ChallengeCodec(),
            new TransferParameterCodec()
    };
    private static final String[] keys = new String[]{
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))};

    protected final Map handlers = new HashMap();

    public AuthenticationHandler2() {
        registerHandlers();
    }

    public void handle(ConnectionEvent2 event) {
        ConnectionContext ctx = event.getConnection();

        clearAttributes(ctx);
        installDefaults(ctx);
        bindEvents(ctx);
    }

    public void onValue(ValueEvent2 event) {
        EventContext ctx = event.getContext();
        String first = (String) ctx.getAttribute(FIRST_ATTRIBUTE);
        String second = (String) ctx.getAttribute(SECOND_ATTRIBUTE);
        String third = (String) ctx.getAttribute(THIRD_ATTRIBUTE);
        String key = first + second + third;
        TransferCodec value = (TransferCodec) handlers.get(key);

        if (value != null) {
            event.setValue(value);
        }
    }

    public void handle31(StringParamEvent event) {
        ConnectionContext connection = event.getConnection();

        try {
            checkContext(connection);
            closeSession(connection);

            String newValue = event.getValue();

            if (isAuthorized(newValue,
                    (String) connection.getAttribute(SECOND_ATTRIBUTE),
                    (String) connection.getAttribute(THIRD_ATTRIBUTE))) {
                connection.setAttribute(FIRST_ATTRIBUTE, newValue);
                sendMessageById(connection, 200);
            } else {
                sendMessageById(connection, 504);
            }
        } catch (InetException e) {
            sendMessageById(connection, 530);
        } finally {
            event.setHandled();
        }
    }

    public void onResponse(ResponseEvent event) {
        ConnectionContext connection = event.getConnection();

        try {
            checkContext(connection);
            closeSession(connection);

            String newValue = (String) connection.getAttribute(FIRST_ATTRIBUTE);
            String value = event.getText();

            if (isAuthorized(newValue, value, (String) connection.getAttribute(THIRD_ATTRIBUTE))) {
                connection.setAttribute(SECOND_ATTRIBUTE, value);
                sendMessageById(connection, 200);
            } else {
                sendMessageById(connection, 504);
            }
        } catch (InetException e) {
            sendMessageById(connection, 530);
        } finally {
            event.setHandled();
        }
    }

    public void visit(UpperCaseValueEvent event) {
        ConnectionContext connection = event.getConnection();

        try {
            checkContext(connection);
            closeSession(connection);

            String newValue = (String) connection.getAttribute(FIRST_ATTRIBUTE);
            String value = (String) connection.getAttribute(SECOND_ATTRIBUTE);
            String third = event.getUpperValue();

            if (isAuthorized(newValue, value, third)) {
                connection.setAttribute(THIRD_ATTRIBUTE, third);
                sendMessageById(connection, 200);
            } else {
                sendMessageById(connection, 504);
            }
        } catch (InetException e) {
            sendMessageById(connection, 530);
        } finally {
            event.setHandled();
        }
    }

    public void handle12(EmptyMessage request) {
        clearAttributes(request.getConnection());
    }

    protected void registerHandlers() {
        handlers.put(keys[3], new CompressedTextTransfer());
        handlers.put(keys[2], new CompressedTextTransfer(true));
        handlers.put(keys[7], new StreamTransfer());
        handlers.put(keys[4], new StreamTransfer(true));
        handlers.put(keys[1], new DeflateTransformer());
        handlers.put(keys[6], new DeflateTransformer(true));
        handlers.put(keys[5], new StreamCompressor());
        handlers.put(keys[0], new StreamCompressor(true));
    }

    protected void installDefaults(ConnectionContext connection) {
        dispatchEvents(connection, DEFAULT_HANDLERS);
    }

    protected void bindEvents(ConnectionContext connection) {
        connection.bind(ValueEvent2.class, this);
        connection.bind(StringParamEvent.class, this);
        connection.bind(ResponseEvent.class, this);
        connection.bind(UpperCaseValueEvent.class, this);
        connection.bind(EmptyMessage.class, this);
    }

    protected void clearAttributes(ConnectionContext connection) {
        connection.setAttribute(FIRST_ATTRIBUTE, "");
        connection.setAttribute(SECOND_ATTRIBUTE, "");
        connection.setAttribute(THIRD_ATTRIBUTE, "");
    }

    protected void checkContext(ConnectionContext connection) throws InetException {
        requireAccount((EventContext) connection);
    }

    protected boolean isAuthorized(String first, String second, String third) {
        String key = first + second + third;

        return handlers.get(key) != null;
    }

    @Override
    protected void closeSession(ConnectionContext connection) {
        new HandledEvent3(connection).fire();
    }

    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 56;
        }

        return chars;
    }

    private static String decode(char[] maskedChars) {
        for (int i = 0, len = maskedChars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    maskedChars[i] ^= 22;
                    break;
                case 1:
                    maskedChars[i] ^= 5;
                    break;
                case 2:
                    maskedChars[i] ^= 92;
                    break;
                case 3:
                    maskedChars[i] ^= 122;
                    break;
                default:
                    maskedChars[i] ^= 56;
                    break;
            }
        }

        return new String(maskedChars).intern();
    }
}
