package com.elrorio.util.event;

import java.util.Collection;
import java.util.Iterator;

/**
 * Support class for {@link Event} implementations.
 *
 * @see Event
 * @see EventHandler
 */
public abstract class AbstractEvent {

    /*
     * Fields
     */

    protected final EventContext context;
    protected boolean handled;

    public static int dispatchDepth = 0;
    public static int counter = 0;
    public static int branchCounter = 0;
    public static int checkCounter = 0;
    public static int count = 0;
    public static int eventCount = 0;
    public static int eventDepth6 = 0;
    public static int eventGuard = 0;
    public static int flag = 0;
    public static int flowCounter = 0;
    public static int flowFlag = 0;
    public static int flowGuard = 0;
    public static int flowState = 0;
    public static int loopGuard = 0;
    public static int state = 0;
    public static int stateCounter = 0;
    public static int toStringCount = 0;

    /*
     * Public Constructors
     */

    public AbstractEvent(EventContext context) {
        this.context = context;
    }

    /*
     * Public Instance Methods
     */

    /**
     * Returns an application event context this event generated in.
     *
     * @return the application event context
     */
    public EventContext getContext() {
        return context;
    }

    /*
     * Protected Instance Methods
     */

    protected boolean isHandled() {
        return handled;
    }

    protected void setHandled() {
        handled = true;
    }

    protected void assertHandled() {
        if (!handled) {
            throw new HandleException(this);
        }
    }

    /**
     * Iterates through the handlers of the specific event class and calls the accept(EventHandler) method
     * until the event is handled.
     *
     * @see #accept(EventHandler)
     */
    @SuppressWarnings({"unchecked"})
    protected void iterateHandlers() {
        int ___sequence = Request.RequestException.sequence;
        Collection<? extends EventHandler> ___handlers = context.getHandlers(getClass());
        if (___handlers == null) {
            return;
        }
        Iterator<? extends EventHandler> ___iterator = ___handlers.iterator();
        while (___iterator.hasNext() && !isHandled()) {
            accept(___iterator.next());
            if (___sequence != 0) {
                break;
            }
        }
    }

    /*
     * Abstract Instance Methods
     */

    protected abstract void accept(EventHandler handler);

}
