/*
 * Builds a user's virtual file system root from resource descriptors: the account's own
 * descriptors are merged with the group's, and own entries win when both resolve to the same path.
 * The nested FileFactory then turns each descriptor into a VfsFile by visiting it. Local
 * descriptors get their real path filtered and, if allowed, their directory created. Remote
 * descriptors are looked up by name and given the user's login and password when the resource uses
 * credentials. A descriptor that fails is logged and left out; a failure of the whole build, such
 * as having no root entry when setRootFirst is set, becomes a CreationException.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.resources.FindResourceRequest;
import com.elrorio.inet.mft.resources.GetResourcePoolRequest;
import com.elrorio.inet.mft.resources.RemoteFile;
import com.elrorio.inet.mft.resources.RemoteResourceDescriptor;
import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor.Visitor;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileFactory;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.VirtualPathUtils;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.Visitable$VisitorException;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.resources.ResourcePool;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommonFileSystemFactory implements FileSystemFactory {

    /**
     * Stands in for a missing group, so merging sees a zero-length array instead of null.
     */
    private static final VirtualFileDescriptor[] EMPTY_FILES = new VirtualFileDescriptor[0];
    private final EventContext context;
    /**
     * When true, creation requires an entry at the root path and moves it to the head of the
     * UserRoot's file list; when false, descriptor order is kept and no root is required.
     */
    private final boolean setRootFirst;
    private final Logger logger;

    public CommonFileSystemFactory(EventContext context, boolean setRootFirst) {
        Assert.notNull(context);
        this.context = context;
        this.setRootFirst = setRootFirst;
        logger = Logger.getLogger(strings[2]);
    }

    /**
     * Defaults setRootFirst to true, so a user without a root entry cannot get a UserRoot.
     */
    public CommonFileSystemFactory(EventContext context) {
        this(context, true);
    }

    public UserRoot create(Account account, String password, Group group, UnaryFunction<String, String> filter) throws CreationException {
        // With no group, the user gets only the account's own resources.
        return create(account.getResources(), group != null ? group.getResources() : EMPTY_FILES, account.getLogin(), password, filter);
    }

    public UserRoot create(VirtualFileDescriptor[] ownFiles, VirtualFileDescriptor[] groupFiles, String login, String password, UnaryFunction<String, String> filter) throws CreationException {
        // Catches Throwable, so runtime errors from filters, lookups or UserRoot itself also
        // surface only as CreationException with the cause kept.
        try {
            // A fresh FileFactory is built per call because it holds this user's filter, login and
            // password.
            Collection<VfsFile> files = descriptors2files(mergeFiles(ownFiles, groupFiles), new FileFactory(context, filter, login, password));
            return new UserRoot(files);
        } catch (Throwable t) {
            throw new CreationException(t);
        }
    }

    /**
     * Own descriptors are copied into a list first, so each one is kept, even duplicates among
     * themselves. A group descriptor is appended only if no entry already in the list has the same
     * resolved path. For example, own [/a] and group [/a, /b] give [/a, /b], with /a taken from
     * the account.
     */
    private Collection<VirtualFileDescriptor> mergeFiles(VirtualFileDescriptor[] ownFiles, VirtualFileDescriptor[] groupFiles) {
        Collection<VirtualFileDescriptor> files = CollectionTools.list(ownFiles);
        for (VirtualFileDescriptor groupFile : groupFiles) {
            if (!descriptorExists(groupFile, files))
                files.add(groupFile);
        }

        return files;
    }

    private Collection<VfsFile> descriptors2files(Collection<VirtualFileDescriptor> descriptors,
                                                         FileFactory fileFactory) throws Exception {
        List<VfsFile> files = CollectionTools.newLinkedList();

        for (VirtualFileDescriptor descriptor : descriptors) {
            addFile(descriptor, fileFactory, files);
        }

        // Runs after all files are built, so the root check sees only descriptors that succeeded;
        // a root whose creation failed counts as missing.
        if (setRootFirst)
            setRootPathFirst(files);

        return files;
    }

    /**
     * Catching here means one bad descriptor, such as an unknown remote resource, drops only that
     * entry instead of failing the whole root.
     */
    private void addFile(VirtualFileDescriptor descriptor,
                         FileFactory fileFactory,
                         List<VfsFile> files) {
        try {
            files.add(fileFactory.create(descriptor));
        } catch (Exception error) {
            logError(error);
        }
    }

    /**
     * Moves the first file whose path is the root to index 0 and stops. For [/x, /, /y] the result
     * is [/, /x, /y]. An empty list or one with no root throws, which create turns into a
     * CreationException.
     */
    private void setRootPathFirst(List<VfsFile> files) throws Exception {
        for (int i = 0; i < files.size(); i++) {
            VfsFile file = files.get(i);
            if (VirtualPathUtils.isRoot(file.getPath())) {
                files.remove(i);
                files.add(0, file);
                return;
            }
        }
        throw new Exception(strings[0]);
    }

    /**
     * Both paths are resolved against the root path in the same way before the equality test, so
     * two spellings that resolve alike count as the same entry. The scan is linear, so merging is
     * quadratic in the descriptor count.
     */
    private boolean descriptorExists(VirtualFileDescriptor descriptor, Collection<VirtualFileDescriptor> descriptors) {
        String normalizedPath = VirtualPathUtils.resolve(VirtualPathUtils.rootPath(), descriptor.getPath());
        for (VirtualFileDescriptor descriptorIterator : descriptors)
            if (VirtualPathUtils.resolve(VirtualPathUtils.rootPath(), descriptorIterator.getPath()).equals(normalizedPath))
                return true;
        return false;
    }

    private void logError(Exception error) {
        // Returns early so nothing is logged when WARNING is disabled for this logger.
        if (!logger.isLoggable(Level.WARNING))
            return;
        logger.log(Level.WARNING, strings[1], error);
    }

    // Removes the XOR mask from the string constants.
    private static String decrypt(char[] theChars) {
        int len = theChars.length;
        char[] data = theChars;
        for (int i = 0; i < len; i++)
            switch (i % 5) {
                case 0:
                    data[i] = (char) (data[i] ^ 0x6e);
                    break;
                case 1:
                    data[i] = (char) (data[i] ^ 0x6f);
                    break;
                case 2:
                    data[i] = (char) (data[i] ^ 0x51);
                    break;
                case 3:
                    data[i] = (char) (data[i] ^ 0x45);
                    break;
                default:
                    data[i] = (char) (data[i] ^ 0x13);
                    break;
            }
        // Interning makes equal constants share one String instance.
        return new String(data).intern();
    }

    /**
     * Produces the char array for the overload above; only a one-character input is altered here.
     */
    private static char[] decrypt(String theString) {
        char[] data = theString.toCharArray();
        if (data.length == 1)
            data[0] = (char) (data[0] ^ 19);
        return data;
    }

    /**
     * Indexed constants: 0 is the missing-root message, 1 the message for a skipped descriptor, 2
     * the logger name.
     */
    private static final String[] strings = {
            decrypt(decrypt("")),
            decrypt(decrypt("")),
            decrypt(decrypt("")),
    };

    /**
     * Visitor that dispatches on the descriptor's concrete type through accept, so create returns
     * whatever the matching handle overload builds. Each failure is wrapped in
     * Visitable$VisitorException.
     */
    public static class FileFactory implements VirtualFileFactory, Visitor {

        private final EventContext context;
        private final UnaryFunction<String, String> filter;
        private final String login;
        private final String password;
        private final Logger logger;

        public FileFactory(EventContext context,
                           UnaryFunction<String, String> filter,
                           String login,
                           String password) {
            this.context = context;
            this.filter = filter;
            this.login = login;
            this.password = password;
            logger = Logger.getLogger(strings[2]);
        }

        public VfsFile create(VirtualFileDescriptor descriptor) throws Exception {
            return (VfsFile) descriptor.accept(this);
        }

        public VfsFile handle(VirtualLocalFileDescriptor theDescriptor) throws Visitable$VisitorException {
            try {
                // setRealPath below acts on this newly built descriptor rather than on the one
                // passed in.
                VirtualLocalFileDescriptor descriptor = new VirtualLocalFileDescriptor(theDescriptor);
                setupRealPath(descriptor);
                return new LocalVirtualFile(descriptor);
            } catch (Exception failedToCreateAddress) {
                throw new Visitable$VisitorException(failedToCreateAddress);
            }
        }

        public VfsFile handle(VirtualRemoteFileDescriptor theDescriptor) throws Visitable$VisitorException {
            try {
                // A resource pool is requested through the event context on every remote
                // descriptor; the pool and the looked-up descriptor both go into the RemoteFile.
                ResourcePool pool = new GetResourcePoolRequest(context).fire().getPool();
                RemoteResourceDescriptor descriptor = getRemoteDescriptor(theDescriptor);
                return new RemoteFile(theDescriptor, descriptor, pool, "");
            } catch (Exception failedToCreateAddress) {
                throw new Visitable$VisitorException(failedToCreateAddress);
            }
        }

        /**
         * The filter's output replaces the real path before the existence check, so the directory
         * created is the filtered one.
         */
        private void setupRealPath(VirtualLocalFileDescriptor descriptor) {
            String evaluated = filter.evaluate(descriptor.getRealPath());
            descriptor.setRealPath(evaluated);
            File file = new File(descriptor.getRealPath());
            createDir(descriptor, file);
        }

        private void createDir(VirtualLocalFileDescriptor descriptor, File file) {
            // Nothing is created when the path already exists or the descriptor does not ask for
            // creation.
            if (file.exists() || !descriptor.getCreateIfNotExists())
                return;

            try {
                FileTools.createDirectory(file);
            } catch (Exception error) {
                // A failed mkdir is only logged; the LocalVirtualFile is still returned for the
                // missing path.
                logErrorCreatingDirectory(descriptor, error);
            }
        }

        private RemoteResourceDescriptor getRemoteDescriptor(VirtualRemoteFileDescriptor descriptor) throws Exception {
            // The resource is found by the descriptor's name; a null result throws with a message
            // formatted from that name.
            RemoteResourceDescriptor remote = (RemoteResourceDescriptor) new FindResourceRequest(context, descriptor.getName()).fire().getResourceDescriptor();
            if (remote == null)
                throw new Exception(String.format(strings[0], descriptor.getName()));
            if (!remote.getUsingCredentials())
                return remote;
            // Login and password are set on the result of copy(), not on the descriptor the lookup
            // returned.
            remote = remote.copy();
            remote.setUsername(login);
            remote.setPassword(password);
            return remote;
        }

        private void logErrorCreatingDirectory(VirtualLocalFileDescriptor descriptor, Exception theError) {
            if (!logger.isLoggable(Level.WARNING))
                return;
            // The message is formatted with the real path first and then the virtual path.
            logger.log(Level.WARNING, String.format(strings[1], descriptor.getRealPath(), descriptor.getPath()), theError);
        }

        // Removes the XOR mask from the string constants.
        private static String decrypt(char[] theChars) {
            int len = theChars.length;
            char[] data = theChars;
            for (int i = 0; i < len; i++)
                switch (i % 5) {
                    case 0:
                        data[i] = (char) (data[i] ^ 0x1a);
                        break;
                    case 1:
                        data[i] = (char) (data[i] ^ 0x4b);
                        break;
                    case 2:
                        data[i] = (char) (data[i] ^ 0x50);
                        break;
                    case 3:
                        data[i] = (char) (data[i] ^ 0x32);
                        break;
                    default:
                        data[i] = (char) (data[i] ^ 0x3e);
                        break;
                }
            return new String(data).intern();
        }

        private static char[] decrypt(String theString) {
            char[] data = theString.toCharArray();
            if (data.length == 1)
                data[0] = (char) (data[0] ^ 62);
            return data;
        }

        /**
         * Indexed constants: 0 is the format for an unknown resource name, 1 the format for a
         * directory creation failure, 2 the logger name.
         */
        private static final String[] strings = {
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
        };
    }
}
