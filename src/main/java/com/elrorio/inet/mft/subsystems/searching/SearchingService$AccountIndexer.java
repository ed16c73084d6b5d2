/*
 * Reindexes one account. evaluate builds the account's virtual file system from its resources,
 * lists every file in it and hands that list to the searching engine under an AccountKey made of
 * the domain name and the login. The domain-wide pass applies it to each account, and the
 * account-update handler applies it to a single account. Any Throwable is caught and logged at
 * WARNING, so one failing account does not stop a caller that is iterating over many. Start and
 * completion are logged at FINE with the login and domain name.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.subsystems.FileSystemFactory;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryProcedure;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchingService$AccountIndexer extends UnaryProcedure<Account> {
   
    private final String domainName;
    private final SearchingEngine engine;
    private final FileSystemFactory fsFactory;

    
    private final Logger logger;

    // masked string table
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    /**
     * All three arguments are required, and Assert.notNull rejects a null before the field is
     * assigned.
     */
    public SearchingService$AccountIndexer(String domainName, SearchingEngine engine, FileSystemFactory fsFactory) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(engine);
        this.engine = engine;
        Assert.notNull(fsFactory);
        this.fsFactory = fsFactory;

        this.logger = Logger.getLogger(STRINGS[1]);
    }

    @Override
    public void evaluate(Account account) {
        logStarted(account.getLogin());
        try {
            // The full listing is built before index is called, so a failure while creating the
            // file system or listing it leaves the engine untouched for this account.
            Collection<VfsFile> files = SearchingServiceTools.listFiles(SearchingServiceTools.createAccountVFS(account.getResources(), domainName, account.getLogin(), fsFactory));
            engine.index(new AccountKey(domainName, account.getLogin()), files);
            // Completion is logged only when index returns normally.
            logCompleted(account.getLogin());
        } catch (Throwable th) {
            logError(th, account.getLogin());
        }
    }

    
    private void logStarted(String login) {
        // The level is checked first so String.format is skipped when FINE is off.
        if (!logger.isLoggable(Level.FINE)) return;

        String logMessage = STRINGS[0];
        logger.log(Level.FINE, String.format(logMessage, login, domainName));
    }

    
    private void logCompleted(String login) {
        if (!logger.isLoggable(Level.FINE)) return;

        String logMessage = STRINGS[2];
        logger.log(Level.FINE, String.format(logMessage, login, domainName));
    }

    
    private void logError(Throwable th, String login) {
        // The error path checks WARNING rather than FINE, so failures are still logged when debug
        // output is disabled.
        if (!logger.isLoggable(Level.WARNING)) return;

        String logMessage = STRINGS[3];
        logger.log(Level.WARNING, String.format(logMessage, login, domainName), th);
    }

    /**
     * Turns the literal into a mutable array. A one-character literal is also XORed with 0x38
     * before decode applies its own key.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x38;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5, so index 7 gets the
     * case-2 key. The result is interned, so equal entries share one String.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
