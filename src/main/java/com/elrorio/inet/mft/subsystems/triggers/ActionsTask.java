/*
 * Runs the actions attached to each trigger in list order on whatever thread executes this
 * Runnable. Each action gets the shared event context and its trigger's name. A failing action is
 * logged and rethrown, which ends that trigger's remaining actions but not the later triggers.
 * Both loops also end early once the static CreatorsValueFactory.stop is nonzero.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.inet.mft.common.ActionExecutedEvent;
import com.elrorio.inet.mft.workflow.ActionException;
import com.elrorio.inet.mft.workflow.Action2;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.inet.mft.workflow.TriggerErrorEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.Pair;
import com.elrorio.util.event.EventContext;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ActionsTask implements Runnable {

    private final EventContext context;
    /**
     * Triggers paired with their ordered action lists; the reference is stored as passed, not
     * copied.
     */
    private final List<Pair<Trigger, List<Action2>>> entries;

    private static final String[] messages;
    static {
        messages = new String[]{xorString(xorChars("")), xorString(xorChars(""))};
    }

    public ActionsTask(EventContext context, List<Pair<Trigger, List<Action2>>> entries) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(entries);
        this.entries = entries;
    }

    /**
     * Each pair is handled on its own: executeTriggerActions catches the ActionException, so the
     * next pair still runs after a failure.
     */
    public void run() {
        for (Pair<Trigger, List<Action2>> pair : entries) {
            executeTriggerActions(pair.getFirst(), pair.getSecond());
            if (CreatorsValueFactory.stop != 0) break;
        }
    }

    /**
     * Example: with actions A, B and C where B throws, A and B run and C is skipped. The error
     * event then names the action the exception carries, if the trigger allows error events.
     */
    private void executeTriggerActions(Trigger trigger, List<Action2> actions) {
        try {
            for (Action2 action : actions) {
                execute(trigger, action);
                if (CreatorsValueFactory.stop != 0) break;
            }
        } catch (ActionException ae) {
            fireTriggerErrorEvent(trigger, ae.getAction());
        }
    }

    /**
     * The executed event fires on both paths, so a failed action is still logged when its log flag
     * is set. Rethrowing afterwards is what stops the caller's loop over this trigger's actions.
     */
    private void execute(Trigger trigger, Action2 action) throws ActionException {
        try {
            action.execute(context, trigger.getName());
            fireActionExecutedEvent(action);
        } catch (ActionException ae) {
            Logger.getLogger(messages[0]).log(Level.WARNING, messages[1], ae);
            fireActionExecutedEvent(action);
            throw ae;
        }
    }

    private void fireActionExecutedEvent(Action2 action) {
        if (action.isLogAction()) {
            new ActionExecutedEvent(context, action).fire();
        }
    }

    private void fireTriggerErrorEvent(Trigger trigger, Action2 action) {
        if (trigger.getAllowErrorEvent()) {
            new TriggerErrorEvent(context, action).fire();
        }
    }

    // Decodes the obfuscated string constants.
    private static String xorString(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 72; break;
                case 1: key = 69; break;
                case 2: key = 116; break;
                case 3: key = 42; break;
                default: key = 39; break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ '\'');
        }
        return chars;
    }
}
