/*
 * Runnable that removes one file's entries from the index held under a given key by calling
 * engine.delete(key, file). SearchingService submits it to its single-thread executor once for the
 * account key and, when the account has a group, once more for the group key. A failure is caught
 * and logged at WARNING with the file path and the key, so it reaches the log rather than only the
 * discarded Future of submit.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.Assert;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchingService$FileIndexDeleter implements Runnable {

    private final SearchingEngine engine;
    private final IndexKey key;
    private final VfsFile file;

    
    private final Logger logger;

    // masked string table
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    /**
     * @param engine searching engine, cannot be null
     * @param key index key, cannot be null
     */
    public SearchingService$FileIndexDeleter(SearchingEngine engine, IndexKey key, VfsFile file) {
        // file must also be non-null, because both log lines call file.getPath().
        Assert.notNull(engine);
        this.engine = engine;
        Assert.notNull(key);
        this.key = key;
        Assert.notNull(file);
        this.file = file;

        // Index 2 names the logger, index 1 is the start format and index 0 is the error format.
        this.logger = Logger.getLogger(STRINGS[2]);
    }

    /**
     * Only a start line is logged, and no completion message follows a successful delete.
     */
    public void run() {
        logStarted();
        try {
            engine.delete(key, file);
        } catch (Throwable th) {
            logError(th);
        }
    }

    
    private void logStarted() {
        if (!logger.isLoggable(Level.FINE)) return;

        String logMessage = STRINGS[1];
        // Arguments are the file path and then the key, which is formatted through its toString.
        logger.log(Level.FINE, String.format(logMessage, file.getPath(), key));
    }

    
    private void logError(Throwable th) {
        if (!logger.isLoggable(Level.WARNING)) return;

        String logMessage = STRINGS[0];
        logger.log(Level.WARNING, String.format(logMessage, file.getPath(), key), th);
    }

    /**
     * Turns the literal into a mutable array. A one-character literal is first XORed with 0x3b.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3b;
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
                    key = 3;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
