/*
 * Runnable for a full reindex. run asks the context for the domain list through a
 * DomainListRequest and applies one DomainIndexer to every domain, so each domain's groups and
 * then its accounts are rebuilt in turn. Both the periodic IndexingTask and the BareRequest
 * handler submit it. Per-domain failures are absorbed inside DomainIndexer, so this catch sees
 * only failures in fetching or iterating the domain list.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.common.DomainListRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchingService$Indexer implements Runnable {

    private final EventContext context;
    private final SearchingEngine engine;

    
    private final Logger logger;

    // masked string table
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    public SearchingService$Indexer(EventContext context, SearchingEngine engine) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(engine);
        this.engine = engine;

        // Index 0 names the logger. Index 2 is the start message, 3 the completion message and 1
        // the error message.
        this.logger = Logger.getLogger(STRINGS[0]);
    }

    public void run() {
        logStarted();
        try {
            // A single DomainIndexer is shared by all domains, because it holds only the engine
            // and builds a fresh file system factory per domain.
            Algorithms.forEach(new DomainListRequest(context).execute().getDomains(), new SearchingService$DomainIndexer(engine));

            // Reached even when individual domains failed, because DomainIndexer logs and swallows
            // its own errors.
            logCompleted();
        } catch (Throwable th) {
            logError(th);
        }
    }

    
    private void logStarted() {
        if (!logger.isLoggable(Level.FINE)) return;

        // The messages here take no arguments, so they are logged directly without String.format.
        logger.log(Level.FINE, STRINGS[2]);
    }

    
    private void logCompleted() {
        if (!logger.isLoggable(Level.FINE)) return;

        logger.log(Level.FINE, STRINGS[3]);
    }

    
    private void logError(Throwable th) {
        if (!logger.isLoggable(Level.WARNING)) return;

        logger.log(Level.WARNING, STRINGS[1], th);
    }

    /**
     * Turns the literal into a mutable array. A one-character literal is first XORed with 0x3c.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3c;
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
                    key = 113;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
