package com.elrorio.inet.command;

import com.elrorio.inet.BaseRequest;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.SourcedEvent;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * A reply of a line protocol session (FTP): a reply code and its text, written to the client by the
 * session's {@link EventSink} when sent.
 */
public class ErrorNotification extends BaseRequest {

    private final int code;
    private final String message;

    public ErrorNotification(ServiceContext context, int code, String message) {
        super(context);
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** Hands this reply to the session's sender (see {@link SourcedEvent}). */
    public void send() {
        try {
            new SourcedEvent(getContext(), this).dispatch();
        } catch (HandleException e) {
            // no sender: the session is gone
        }
    }

    @Override
    public String getName() {
        return Integer.toString(code);
    }

    @Override
    public String getParametersString() {
        return String.valueOf(message);
    }

    /** Replies go out through {@link SourcedEvent}; no handler receives them as events. */
    @Override
    protected void accept(EventHandler handler) {
    }
}
