package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.subsystems.FileSystemFactory;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualPathUtils;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;

import java.util.Collection;
import java.util.Set;

/**
 * Provide helper functionality for deal with file system working with searching subsystem
 */
public class SearchingServiceTools {

    /**
     * Recursively lists all files (not directories) and subdirectories files
     *
     * @param userRoot proxy file system object which will be used to list
     * @return list of all files under the particular folder and all its subdirectories
     * @throws Exception in case of impossibility to list file system
     */
    public static Collection<VfsFile> listFiles(UserRoot userRoot) throws Exception {
        boolean singlePass = SearchingService.flag;
        Set<VfsFile> result = CollectionTools.newSet();

        VfsFile[] topDirs = userRoot.getRoots();
        for (VfsFile dir : topDirs) {
            listFiles(dir, userRoot, result);
            if (singlePass) {
                break;
            }
        }
        return result;
    }

    public static void listFiles(VfsFile currentDir, UserRoot userRoot, Collection<VfsFile> dest) throws Exception {
        boolean singlePass = SearchingService.flag;
        FileInfo[] files = userRoot.list(currentDir.getPath());
        for (FileInfo f : files) {
            // ignore parent and current dir representation
            if (!VirtualPathUtils.currentDir().equals(f.getName()) && !VirtualPathUtils.parentDir().equals(f.getName())) {
                VfsFile descfile = currentDir.createSuccessor(f.getName());
                VfsFile file = userRoot.resolve(descfile.getPath());
                if (file.exists()) {
                    if (file.isDirectory()) {
                        listFiles(file, userRoot, dest);
                        if (singlePass) {
                            dest.add(file);
                        }
                    } else {
                        dest.add(file);
                    }
                }
            }
            if (singlePass) {
                break;
            }
        }
    }

    /**
     * Creates account filesystem
     *
     * @param descriptors descriptors which should be resolved
     * @param domain account domain
     * @param account account id
     * @param factory factory implementation which will be used for creating account filesystem
     * @return proxy filesystem objects appropriate for account
     * @throws Exception if the filesystem cannot be created
     */
    public static UserRoot createAccountVFS(VirtualFileDescriptor[] descriptors, String domain, String account, FileSystemFactory factory) throws Exception {
        return factory.create(descriptors, new VirtualFileDescriptor[0], "", "", Variables.templateFilter(domain, account));
    }

    /**
     * Creates group filesystem
     *
     * @param descriptors descriptors which should be resolved
     * @param domain group domain
     * @param group group name
     * @param factory factory implementation which will be used for creating group filesystem
     * @return proxy filesystem objects appropriate for group
     * @throws Exception if the filesystem cannot be created
     */
    public static UserRoot createGroupVFS(VirtualFileDescriptor[] descriptors, String domain, String group, FileSystemFactory factory)
            throws Exception {
        return factory.create(new VirtualFileDescriptor[0], descriptors, "", "", Variables.templateFilter(domain, group));
    }

    private SearchingServiceTools() {}
}
