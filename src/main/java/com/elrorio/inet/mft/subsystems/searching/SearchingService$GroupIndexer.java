/*
 * Reindexes one group. evaluate builds the group's virtual file system from its resources, lists
 * every file and passes the list to engine.index under a GroupKey of the domain name and group
 * name. The domain pass applies it to each group, and the group-update handler applies it to a
 * single group; both construct it with an empty username. Any Throwable is caught and logged at
 * WARNING, so iteration over the remaining groups continues.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.subsystems.FileSystemFactory;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryProcedure;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchingService$GroupIndexer extends UnaryProcedure<Group> {

    private final String domainName;
    /**
     * Forwarded unchanged to createGroupVFS. It must be non-null but may be empty, as both callers
     * pass "".
     */
    private final String username;
    private final SearchingEngine engine;
    private final FileSystemFactory fsFactory;

  
    private final Logger logger;

    // masked string table
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    public SearchingService$GroupIndexer(String domainName, String username, SearchingEngine engine, FileSystemFactory fsFactory) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(username);
        this.username = username;
        Assert.notNull(engine);
        this.engine = engine;
        Assert.notNull(fsFactory);
        this.fsFactory = fsFactory;

        // Index 2 names the logger. Index 1 is the start format, 0 the completion format and 3 the
        // error format, and each takes the group name and then the domain name.
        this.logger = Logger.getLogger(STRINGS[2]);
    }

    @Override
    public void evaluate(Group group) {
        logStarted(group.getName());
        try {
            // The list is built in full before index is called, so a failure while building or
            // listing leaves this group's index untouched.
            Collection<VfsFile> files = SearchingServiceTools.listFiles(SearchingServiceTools.createGroupVFS(group.getResources(), domainName, username, fsFactory));
            engine.index(new GroupKey(domainName, group.getName()), files);
            // Logged only after index returns normally.
            logCompleted(group.getName());
        } catch (Throwable th) {
            logError(th, group.getName());
        }
    }

    
    private void logStarted(String groupName) {
        // The level is checked first so String.format runs only when FINE output is enabled.
        if (!logger.isLoggable(Level.FINE)) return;

        String logMessage = STRINGS[1];
        logger.log(Level.FINE, String.format(logMessage, groupName, domainName));
    }

    
    private void logCompleted(String groupName) {
        if (!logger.isLoggable(Level.FINE)) return;

        String logMessage = STRINGS[0];
        logger.log(Level.FINE, String.format(logMessage, groupName, domainName));
    }

    
    private void logError(Throwable th, String groupName) {
        if (!logger.isLoggable(Level.WARNING)) return;

        String logMessage = STRINGS[3];
        logger.log(Level.WARNING, String.format(logMessage, groupName, domainName), th);
    }

    /**
     * Turns the literal into a mutable array. A one-character literal is first XORed with 0x14.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x14;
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
                    key = 4;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
