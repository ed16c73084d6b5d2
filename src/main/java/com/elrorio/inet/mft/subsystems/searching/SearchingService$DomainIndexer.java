/*
 * Reindexes one whole domain. evaluate creates a CommonFileSystemFactory for the domain, runs a
 * GroupIndexer over every group returned by a GroupsEvent, then runs an AccountIndexer over every
 * account returned by an AccountsEvent. Both indexers share that factory and the engine, and
 * groups are always processed before accounts. Each phase has its own catch, so a failure while
 * fetching or walking the groups is logged and the accounts are still attempted. The outer catch
 * covers creating the factory, and all three catches log with the domain name.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.GroupsEvent;
import com.elrorio.inet.mft.subsystems.CommonFileSystemFactory;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryProcedure;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchingService$DomainIndexer extends UnaryProcedure<EventContext> {

    private final SearchingEngine engine;

    private final Logger logger;

    // masked string table
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    public SearchingService$DomainIndexer(SearchingEngine engine) {
        Assert.notNull(engine);
        this.engine = engine;

        // Index 2 names the logger. Index 3 is the start format, 1 the completion format and 0 the
        // error format, and each takes the domain name only.
        this.logger = Logger.getLogger(STRINGS[2]);
    }

    @Override
    public void evaluate(final EventContext domain) {
        logStarted(domain.getName());
        try {
            // The second constructor argument is false here, as in the file-event handlers of
            // SearchingService, whereas the account- and group-update handlers use the
            // one-argument constructor.
            CommonFileSystemFactory fsFactory = new CommonFileSystemFactory(domain, false);

            // Groups are indexed first, and both calls receive the same factory instance.
            indexGroups(domain, fsFactory);
            indexAccounts(domain, fsFactory);

            logCompleted(domain.getName());
        } catch (Throwable th) {
            // Reached only for failures outside the two phases, because each phase swallows its
            // own errors.
            logError(th, domain.getName());
        }
    }

    
    /**
     * One GroupIndexer is created for the domain and reused for every group in the list. It gets
     * an empty username, the same value the group-update handler passes.
     */
    private void indexGroups(EventContext domain, CommonFileSystemFactory fsFactory) {
        try {
            Algorithms.forEach(new GroupsEvent(domain).dispatch().getGroups(),
                    new SearchingService$GroupIndexer(domain.getName(), "", engine, fsFactory));
        } catch (Throwable th) {
            logError(th, domain.getName());
        }
    }

    
    /**
     * One AccountIndexer is created for the domain and reused for every account. It also swallows
     * per-account errors, so this catch sees only failures from the AccountsEvent dispatch or the
     * iteration itself.
     */
    private void indexAccounts(EventContext domain, CommonFileSystemFactory fsFactory) {
        try {
            Algorithms.forEach(new AccountsEvent(domain).dispatch().getAccounts(),
                    new SearchingService$AccountIndexer(domain.getName(), engine, fsFactory));
        } catch (Throwable th) {
            logError(th, domain.getName());
        }
    }

    private void logStarted(String domainName) {
        if (!logger.isLoggable(Level.FINE)) return;

        String logMessage = STRINGS[3];
        logger.log(Level.FINE, String.format(logMessage, domainName));
    }

    private void logCompleted(String domainName) {
        if (!logger.isLoggable(Level.FINE)) return;

        String logMessage = STRINGS[1];
        logger.log(Level.FINE, String.format(logMessage, domainName));
    }

    private void logError(Throwable th, String domainName) {
        if (!logger.isLoggable(Level.WARNING)) return;

        String logMessage = STRINGS[0];
        logger.log(Level.WARNING, String.format(logMessage, domainName), th);
    }

    /**
     * Turns the literal into a mutable array. A one-character literal is first XORed with 0x1f.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1f;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, so indexes 0, 5 and 10
     * share the case-0 key. The result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
