/*
 * Runnable that drops the entire index stored under one key by calling engine.delete(key).
 * SearchingService submits it with a DomainKey when a domain is destroyed, an AccountKey when an
 * account is deleted and a GroupKey when a group is deleted. Errors are caught and logged at
 * WARNING with the key's string form.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Assert;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchingService$IndexDeleter implements Runnable {

    private final SearchingEngine engine;
    private final IndexKey key;

    
    private final Logger logger;

    // masked string table
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    /**
     * @param engine searching engine, cannot be null
     * @param key index key, cannot be null
     */
    public SearchingService$IndexDeleter(SearchingEngine engine, IndexKey key) {
        Assert.notNull(engine);
        this.engine = engine;
        Assert.notNull(key);
        this.key = key;

        // Index 0 names the logger, index 1 is the start format and index 2 is the error format,
        // and both formats take only the key.
        this.logger = Logger.getLogger(STRINGS[0]);
    }

    /**
     * Only the start is logged, and nothing is written when the delete succeeds.
     */
    public void run() {
        logStarted();
        try {
            // Unlike FileIndexDeleter, no file is given, so everything held under the key is
            // targeted.
            engine.delete(key);
        } catch (Throwable th) {
            logError(th);
        }
    }

    
    private void logStarted() {
        if (!logger.isLoggable(Level.FINE)) return;

        String logMessage = STRINGS[1];
        logger.log(Level.FINE, String.format(logMessage, key));
    }

    
    private void logError(Throwable th) {
        if (!logger.isLoggable(Level.WARNING)) return;

        String logMessage = STRINGS[2];
        logger.log(Level.WARNING, String.format(logMessage, key), th);
    }

    /**
     * Turns the literal into a mutable array. A one-character literal is first XORed with 0xf.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xf;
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
                    key = 13;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
