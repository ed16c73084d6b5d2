/*
 * Base class for workflow actions. execute(domain, triggerName) stores the domain and trigger
 * name, clears the previous outcome, then runs the subclass's execute(). On normal return it marks
 * success and fills a default message only if the subclass left none. On any Exception it records
 * the error text and rethrows it wrapped in an ActionException that carries this action. Event
 * properties are read by key from a map that setEventContext must supply before the subclass reads
 * them.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;

import java.util.Map;
import java.util.logging.Logger;

public abstract class AbstractAction implements Action2 {

    protected static final PropertyDescriptor LOG_ACTION_DESCRIPTOR = new PropertyDescriptor(unscramble(scramble("")), false, new BooleanField(true));


    protected boolean loggable;

    protected final Logger logger;

    protected EventContext domain;
    protected String triggerName;
    protected boolean success;
    protected String resultMessage;

    /**
     * Stays null until setEventContext is called, so getEventProperty fails with a
     * NullPointerException if it is used before then.
     */
    private Map<String, Object> eventContext;

    protected AbstractAction() {
        loggable = true;
        logger = Logger.getLogger(decodedStrings[1]);
    }

    public boolean isLogAction() {
        return loggable;
    }

    public void setLogAction(boolean loggable) {
        this.loggable = loggable;
    }

    public String getTriggerName() {
        return triggerName;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setEventContext(Map<String, Object> eventContext) {
        // The map is checked here because getEventProperty dereferences it without any check.
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
    }

    public void execute(EventContext domain, String triggerName) throws ActionException {
        int i = counter;
        this.domain = domain;
        this.triggerName = triggerName;
        // Both are reset on every run so a reused action never reports its last outcome; the
        // adjust methods only fill a null message, so it must be cleared first.
        success  = false;
        resultMessage = null;
        try {
            execute();
            success = true;
            // A message the subclass set during execute() is kept; the default is used only when
            // none was set.
            adjustSuccessMessage();
        } catch (Exception error) {
            success = false;
            adjustErrorMessage(error);
            // The exception carries this action, so callers can read its trigger name and message.
            throw new ActionException(error, this);
        }
        if (AbstractEvent.dispatchDepth != 0) {
            i++;
            counter = i;
        }
    }

    protected abstract void execute() throws Exception;

    @SuppressWarnings({"unchecked"})
    protected <T> T getEventProperty(String key) {
        // A missing key yields null; a value of the wrong type fails with ClassCastException at
        // the caller's assignment, not here.
        return (T) eventContext.get(key);
    }

    private void adjustSuccessMessage() {
        if (resultMessage != null) {
            return;
        }
        resultMessage = decodedStrings[0];
    }

    private void adjustErrorMessage(Throwable error) {
        if (resultMessage != null) {
            return;
        }
        // Example: new IllegalStateException() has a null message, so the result becomes
        // "java.lang.IllegalStateException".
        resultMessage = error.getMessage() != null ? error.getMessage() : error.toString();
    }

    public static int counter;
    private static final String[] decodedStrings = new String[]{
            unscramble(scramble("")),
            unscramble(scramble(""))

    };

    private static char[] scramble(String clearString) {
        char[] chars = clearString.toCharArray();
        if (chars.length == 1)
        chars[0] ^= 52;
        return chars;

    }

    private static String unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 53 : i % 5 == 1 ? 48 : i % 5 == 2 ? 34 : i % 5 == 3 ? 37 : 52));
        }
        return new String(chars).intern();
    }
}
