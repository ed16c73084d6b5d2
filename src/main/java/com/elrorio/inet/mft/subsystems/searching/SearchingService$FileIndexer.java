/*
 * Runnable that adds an uploaded or renamed file to the index. run first decides which index owns
 * the file and which virtual file system to list: the account's own, or the group's when the
 * account belongs to a group and the path resolves at least as deeply there. It then collects
 * either the single file or, for a directory, every file in the chosen root, and passes the
 * collection to engine.add under the matching key. Any failure along this path is caught and
 * logged with the path, login and domain name.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.subsystems.FileSystemFactory;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.inet.vfs.VirtualPathUtils;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchingService$FileIndexer implements Runnable {
    
    private final SearchingEngine engine;
    private final EventContext domain;
    private final Account account;
    private final VfsFile file;
    private final FileSystemFactory fsFactory;

    
    private final Logger logger;

    // masked string table
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    public SearchingService$FileIndexer(SearchingEngine engine, EventContext domain, Account account,
                               VfsFile file, FileSystemFactory fsFactory) {
        boolean flag = SearchingService.flag;
        Assert.notNull(engine);
        this.engine = engine;
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(fsFactory);
        this.fsFactory = fsFactory;

        // Index 0 names the logger, index 2 is the start format and index 1 is the error format.
        // Each format takes the path, the login and the domain name.
        this.logger = Logger.getLogger(STRINGS[0]);
        if (AbstractEvent.counter != 0) {
            SearchingService.flag = !flag;
        }
    }

    public void run() {
        logStarted();
        try {
            // The key and the root come back together so that the listed files always match the
            // index they are added to.
            Pair<IndexKey, UserRoot> source = determineSource();
            Collection<VfsFile> filesList = listFiles(source.getSecond());
            engine.add(source.getFirst(), filesList);
        } catch (Throwable th) {
            logError(th);
        }
    }

    
    /**
     * An account without a group always uses its own AccountKey. Otherwise the path is resolved in
     * both trees, and the account wins only when its resolved path is strictly longer. A tie,
     * including both resolutions failing and yielding empty strings, selects the GroupKey.
     * Example: resolved lengths 13 and 12 give the account key, while 12 and 12 give the group
     * key.
     */
    private Pair<IndexKey, UserRoot> determineSource() throws Exception {
        // The account file system is built even when the group ends up chosen, because its
        // resolution is part of the comparison.
        UserRoot accountVFS = SearchingServiceTools.createAccountVFS(this.account.getResources(), domain.getName(), account.getLogin(), fsFactory);
        if (account.getGroupName() == null) return Pair.pair(new AccountKey(domain.getName(), account.getLogin()), accountVFS);

        UserRoot groupVFS = getGroupVFS();
        // The path is normalized once, so both trees resolve the same string.
        String filePath = VirtualPathUtils.normalize(file.getPath());
        String accountSource = resolvePath(filePath, accountVFS);
        String groupSource = resolvePath(filePath, groupVFS);

        if (accountSource.length() > groupSource.length())
            return Pair.pair(new AccountKey(domain.getName(), account.getLogin()), accountVFS);

        return Pair.pair(new GroupKey(domain.getName(), account.getGroupName()), groupVFS);
    }

    
    /**
     * Looks the group up by posting a GroupRequest to the domain context, then builds its file
     * system with the account's login. The domain pass and the group-update handler pass an empty
     * username instead.
     */
    private UserRoot getGroupVFS() throws Exception {
        Group group = domain.post(new GroupRequest(account.getGroupName())).getGroup();
        return SearchingServiceTools.createGroupVFS(group.getResources(), domain.getName(), account.getLogin(), fsFactory);
    }

    
    /**
     * A VfsException becomes an empty string. Its length of 0 loses any comparison against a path
     * that did resolve.
     */
    private String resolvePath(String path, UserRoot userRoot) {
        try {
            return userRoot.resolve(path).getPath();
        } catch (VfsException ex) {
            return "";
        }
    }

    
    /**
     * For a directory the whole chosen root is listed, not only that directory's contents. A plain
     * file is added alone as a one-element list.
     */
    private Collection<VfsFile> listFiles(UserRoot userRoot) throws Exception {
        if (file.isDirectory()) return SearchingServiceTools.listFiles(userRoot);

        return CollectionTools.list(new VfsFile[]{file});
    }

    
    private void logStarted() {
        if (!logger.isLoggable(Level.FINE)) return;

        String logMessage = STRINGS[2];
        logger.log(Level.FINE, String.format(logMessage, file.getPath(), account.getLogin(), domain.getName()));
    }

    
    private void logError(Throwable th) {
        if (!logger.isLoggable(Level.WARNING)) return;

        String logMessage = STRINGS[1];
        logger.log(Level.WARNING, String.format(logMessage, file.getPath(), account.getLogin(), domain.getName()), th);
    }

    /**
     * Turns the literal into a mutable array. A one-character literal is first XORed with 0x74.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x74;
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
                    key = 125;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
