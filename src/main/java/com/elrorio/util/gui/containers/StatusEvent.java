package com.elrorio.util.gui.containers;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Shows a text in a field of the status line ({@link StatusLinePanel}).
 */
public class StatusEvent extends AbstractEvent {
    public static final int MESSAGE_FIELD = 0;

    private final String text;
    private final int field;

    public StatusEvent(EventContext context, String text, int field) {
        super(context);
        this.text = text;
        this.field = field;
    }

    public StatusEvent(EventContext context, String text) {
        this(context, text, MESSAGE_FIELD);
    }

    public String getText() {
        return text;
    }

    public int getField() {
        return field;
    }

    public void fire() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(StatusEvent event);
    }
}
