package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import javax.swing.SwingUtilities;

/**
 * Reports an error to the {@link Handler}s of the context.
 */
public class ErrorEvent extends AbstractEvent {
    private final Throwable error;
    private final boolean onEventThread;

    /**
     * @param onEventThread whether the handlers are to be called on the event dispatch thread
     */
    public ErrorEvent(EventContext context, Throwable error, boolean onEventThread) {
        super(context);
        Assert.notNull(error);
        this.error = error;
        this.onEventThread = onEventThread;
    }

    public ErrorEvent(EventContext context, Throwable error) {
        this(context, error, false);
    }

    public Throwable getError() {
        return error;
    }

    public void fire() {
        if (!onEventThread || SwingUtilities.isEventDispatchThread()) {
            iterateHandlers();
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                iterateHandlers();
            }
        });
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ErrorEvent event);
    }
}
