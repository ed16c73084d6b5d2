package com.elrorio.util.gui.tools;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the handlers of the context for the text of a resource code.
 */
public class GetStringRequest extends AbstractEvent {
    private final String code;
    private String value;

    public GetStringRequest(EventContext context, String code) {
        super(context);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        setHandled();
    }

    public GetStringRequest fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Receives {@link GetStringRequest} objects.
     */
    public interface Handler extends EventHandler {
        void handle(GetStringRequest request);
    }
}
