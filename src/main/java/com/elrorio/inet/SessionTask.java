/*
 * Runs a session as an AbstractTask. onStart fires StatusEvent3 and then dispatches a
 * DispatchEvent, cancelling the task if that dispatch throws HandleException. execute repeatedly
 * takes a request from HandledEvent's result and executes it for as long as the task is not
 * canceled and the session stays connected. cancel and onDone both disconnect the session, and
 * onError logs only while the loop would still continue.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.task.AbstractTask;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Continuously executes session commands and events.
 */
public class SessionTask extends AbstractTask {

    private final ServiceContext session;
    private final Logger logger;
    /**
     * Logger name and error message, built at class load.
     */
    private static final String[] MESSAGES = {
            decrypt(toKeyedChars("")),
            decrypt(toKeyedChars(""))
    };

    public SessionTask(ServiceContext session) {
        Assert.notNull(session);
        this.session = session;

        logger = Logger.getLogger(MESSAGES[0]);
    }

    public ServiceContext getSession() {
        return session;
    }

    @Override
    public void cancel() {
        // Locks the inherited canceled object so that only the first call goes on to cancel and
        // disconnect; later calls return at once.
        synchronized (canceled) {
            if (canceled.isTrue()) {
                return;
            }

            // The task's own cancel runs first, and the session is disconnected after it.
            super.cancel();
            session.disconnect();


        }
    }

    @Override
    protected void onStart() {
        new StatusEvent3(session).fire();

        try {
            // A failed initial dispatch cancels the task, which also disconnects the session.
            new DispatchEvent(session).dispatch();
        } catch (HandleException e) {
            cancel();
        }
    }

    @Override
    protected void execute() throws Exception {
        // Both conditions are re-checked before every step, so a cancel or disconnect stops the
        // loop after the current step finishes.
        while (shouldContinue()) {
            // Any exception from creating or executing a step leaves execute.
            createStep().execute();
        }

    }

    @Override
    protected void onDone() {
        // The session is disconnected after the base class's completion handling.
        super.onDone();
        session.disconnect();
    }

    @Override
    protected void onError(Throwable t) {
        // Errors raised after a cancel or disconnect are dropped without logging.
        if (shouldContinue()) {
            logger.log(Level.SEVERE, MESSAGES[1], t);
        }
    }

    private boolean shouldContinue() {
        return (canceled.isFalse()) && (session.isConnected());
    }

    protected BaseRequest createStep() throws HandleException {
        // The request to run is whatever the processed HandledEvent returns as its result.
        return new HandledEvent(session).process().getResult();
    }

    // =============================================
    // OBFUSCATION FUNCTIONS
    // =============================================

    /**
     * Converts an obfuscated String into a char[].
     * @param encrypted the obfuscated value.
     * @return the characters to decode.
     */
    private static char[] toKeyedChars(String encrypted) {
        // A one-character input is XORed with the value the decoder uses at positions 4, 9 and so
        // on.
        char[] charArray = encrypted.toCharArray();

        if (charArray.length == 1) {
            charArray[0] = (char) ((int) charArray[0] ^ 113);
        }

        return charArray;
    }

    /**
     * Converts a char[] into a String.
     * @param encrypted the obfuscated value.
     * @return the unobfuscated String.
     */
    private static String decrypt(char[] encrypted) {
        // Decodes in place in the array it is given.
        char[] charArray = encrypted;
        int length = charArray.length;

        for (int i = 0; i < length; i++) {
            int pad;
            // The pad is index mod 5; for example, index 3 uses the case 3 value.
            switch (i % 5) {
                case 0:
                    pad = 1;
                    break;
                case 1:
                    pad = 27;
                    break;
                case 2:
                    pad = 54;
                    break;
                case 3:
                    pad = 27;
                    break;
                default:
                    pad = 113;
                    break;
            }

            charArray[i] = (char) ((int) charArray[i] ^ pad);
        }
        String decrypted = new String(charArray);

        // Interning makes equal texts share one instance.
        return decrypted.intern();
    }

}
