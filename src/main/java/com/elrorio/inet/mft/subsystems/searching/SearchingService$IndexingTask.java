/*
 * Timer task that triggers a full reindex at a fixed period. The constructor creates a private
 * daemon Timer and schedules the task on it, so the first run comes one period after construction
 * and later runs follow every period. Each run only submits a new Indexer to the given executor,
 * so the timer thread does no indexing itself. On a single-thread executor, these runs queue
 * behind any other submitted work. cancel stops both the task and its private timer.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchingService$IndexingTask extends TimerTask {

    /**
     * Receives each Indexer. It is shared with the rest of SearchingService and is not shut down
     * here.
     */
    private final ExecutorService taskExecutor;
    private final EventContext context;
    private final SearchingEngine engine;

    private final Timer timer;

    
    private final Logger logger;

    // masked string table
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    /**
     * @param taskExecutor task executor, cannot be null
     * @param context event context, cannot be null
     * @param engine searching engine, cannot be null
     * @param period indexing period in milliseconds
     */
    public SearchingService$IndexingTask(ExecutorService taskExecutor, EventContext context, SearchingEngine engine, long period) {
        boolean flag = SearchingService.flag;
        Assert.notNull(taskExecutor);
        this.taskExecutor = taskExecutor;
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(engine);
        this.engine = engine;

        // A daemon timer, so it does not keep the JVM alive. Each task owns its timer, so
        // cancelling one task does not affect other timers.
        this.timer = new Timer(true);

        // Index 0 names the logger, index 1 is the start message and index 2 is the error message.
        this.logger = Logger.getLogger(STRINGS[0]);
        // The task schedules itself, so it is active as soon as it is constructed. A TimerTask can
        // be scheduled only once, so each period change needs a new IndexingTask.
        timer.schedule(this, period, period);
        if (flag) {
            AbstractEvent.counter++;
        }
    }

    @Override
    public void run() {
        logStarted();

        try {
            // submit throws RejectedExecutionException once the executor has been shut down, and
            // that failure is caught and logged here.
            taskExecutor.submit(new SearchingService$Indexer(context, engine));

        } catch (Throwable th) {
            logError(th);
        }
    }

    @Override
    public boolean cancel() {
        boolean result = super.cancel();
        timer.cancel();

        return result;
    }

    
    private void logStarted() {
        if (!logger.isLoggable(Level.FINE)) return;

        logger.log(Level.FINE, STRINGS[1]);
    }

    
    private void logError(Throwable th) {
        if (!logger.isLoggable(Level.WARNING)) return;

        logger.log(Level.WARNING, STRINGS[2], th);
    }

    /**
     * Turns the literal into a mutable array. A one-character literal is first XORed with 0x17.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x17;
        }
        return chars;
    }

    /**
     * XORs each character with the key for its index modulo 5 and interns the resulting String.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
