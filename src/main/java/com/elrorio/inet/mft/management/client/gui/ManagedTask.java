/*
 * Serves as the base for GUI long tasks that delegate to a ManagerTask. performTask runs the
 * wrapped task and copies its recorded failure into the inherited error field. onDone then fires a
 * StatusEvent with a fixed resource message only when no error was recorded. Subclasses supply the
 * task's own message and, through the first constructor, whether it is visible in the GUI.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StatusEvent;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.gui.tools.StringResource;

public abstract class ManagedTask extends LongTask {

    private static final String messageKey;

    protected final EventContext context;
    protected final ManagerTask task;
    public static boolean verbose;

    static {
        messageKey = decodeString(prepareChars(""));
    }

    /**
     * The messageKey parameter hides the static field of the same name; its value goes to
     * LongTask, while the completion status always uses the static key.
     */
    protected ManagedTask(EventContext context, String messageKey, boolean visibleInGUI, ManagerTask task) {
        super(messageKey, visibleInGUI);

        Assert.notNull(context);
        this.context = context;

        Assert.notNull(task);
        this.task = task;
    }

    /**
     * Same as the other constructor, with visibility fixed to true.
     */
    protected ManagedTask(EventContext context, String textKey, ManagerTask task) {
        super(textKey, true);

        Assert.notNull(context);
        this.context = context;

        Assert.notNull(task);
        this.task = task;
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    protected void performTask() throws Exception {
        // The failure is taken from the task's own record, so a failure the task stores without
        // throwing still counts as an error. An exception thrown by run leaves performTask before
        // error is assigned.
        task.run();
        error = task.getFailure();
    }

    @Override
    protected void onDone() {
        // The parent's completion handling runs first; the success status is fired only afterwards
        // and only when error is null.
        super.onDone();
        if (error == null) {
            new StatusEvent(context, new StringResource(context, messageKey).toString()).fire();
        }
    }

    protected EventContext getEventContext() {
        // Returns the wrapped task's context, which need not be the context field set in the
        // constructor.
        return task.getEventContext();
    }

    /**
     * Only a one-character input is flipped, with 0x65; others are returned unchanged.
     */
    private static char[] prepareChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x65;
        }
        return cs;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char[] cs) {
        // Each character is XORed in place with the key for its index modulo 5, and the interned
        // result is returned.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 101;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
