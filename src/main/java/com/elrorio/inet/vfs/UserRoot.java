package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The virtual file system of a user: the files its resources map to virtual paths, and a current directory.
 * A path is served by the mapped file with the longest path that holds it.
 */
public class UserRoot {

    private final VfsFile[] files;
    private VfsFile currentDirectory;

    public UserRoot(Collection<? extends VfsFile> files) {
        Assert.notNull(files);
        this.files = files.toArray(new VfsFile[files.size()]);
        currentDirectory = getRoot();
    }

    /**
     * Returns the mapped files.
     */
    public VfsFile[] getFiles() {
        return (VfsFile[])files.clone();
    }

    public VfsFile[] getRoots() {
        return getFiles();
    }

    public VfsFile[] getRootFiles() {
        return getFiles();
    }

    public VfsFile[] getFileSystemDirectories() {
        return getFiles();
    }

    public VfsFile[] listFiles() {
        return getFiles();
    }

    /**
     * Returns the file mapped to the root path, or null when none is.
     */
    public VfsFile getRoot() {
        for (VfsFile file : files) {
            if (VirtualPathUtils.isRoot(file.getPath())) {
                return file;
            }
        }
        return null;
    }

    public VfsFile getRootDirectory() {
        return getRoot();
    }

    /**
     * Returns the file at the given path, relative to the current directory.
     *
     * @throws VfsException when no mapped file holds the path.
     */
    public VfsFile getFile(String path) throws VfsException {
        String base = currentDirectory != null ? currentDirectory.getPath() : VirtualPathUtils.rootPath();
        String resolved = VirtualPathUtils.resolve(base, path);
        if (resolved == null) {
            throw new PathException(path);
        }
        VfsFile holder = null;
        for (VfsFile file : files) {
            if (file.contains(resolved) && (holder == null || file.getPath().length() > holder.getPath().length())) {
                holder = file;
            }
        }
        if (holder == null) {
            throw new VfsException(resolved);
        }
        return holder.createSuccessor(resolved);
    }

    public VfsFile resolve(String path) throws VfsException {
        return getFile(path);
    }

    public VfsFile getCurrentDirectory() {
        return currentDirectory;
    }

    public void setCurrentDirectory(String path) throws VfsException {
        currentDirectory = getFile(path);
    }

    /**
     * Lists the directory at the given path: its own entries and the mapped files that sit right below it.
     */
    public FileInfo[] list(String path) throws IOException {
        VfsFile directory = getFile(path);
        List<FileInfo> entries = new ArrayList<FileInfo>();
        if (directory.exists()) {
            for (FileInfo info : directory.list()) {
                entries.add(info);
            }
        }
        for (VfsFile file : files) {
            if (file.isSameFile(directory) || VirtualPathUtils.isRoot(file.getPath())
                    || !VirtualPathUtils.normalize(file.getPath()).equals(directory.getPath())) {
                continue;
            }
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).getName().equals(file.getName())) {
                    entries.remove(i);
                    break;
                }
            }
            entries.add(file.asFileInfo());
        }
        return entries.toArray(new FileInfo[entries.size()]);
    }

    public FileInfo[] listFiles(String path) throws IOException {
        return list(path);
    }

    /** The entries of the directory at the given path that the filter accepts. */
    public FileInfo[] listFiles(String path, FileInfo.Filter filter) throws VfsException {
        List<FileInfo> accepted = new ArrayList<FileInfo>();
        try {
            for (FileInfo info : list(path)) {
                if (filter.accepts(info)) {
                    accepted.add(info);
                }
            }
        } catch (VfsException e) {
            throw e;
        } catch (IOException e) {
            throw new VfsException(e.getMessage(), e);
        }
        return accepted.toArray(new FileInfo[accepted.size()]);
    }
}
