package com.elrorio.util.gui.tools;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.awt.Window;

/**
 * Asks the handlers of the context for the main window of the application; handlers implement
 * {@link GetApplicationWindowRequest$Handler}.
 */
public class GetApplicationWindowRequest extends AbstractEvent {
    private Window window;

    public GetApplicationWindowRequest(EventContext context) {
        super(context);
    }

    public Window getWindow() {
        return window;
    }

    public void setWindow(Window window) {
        this.window = window;
        setHandled();
    }

    public GetApplicationWindowRequest fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((GetApplicationWindowRequest$Handler) handler).handle(this);
    }
}
