package com.elrorio.inet.filesystem;

import com.elrorio.inet.listing.CommandPayload;
import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.listing.FileType;
import com.elrorio.inet.listing.Filter2;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.UserPrincipal;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A file or directory of the local file system, with the attributes it has on this machine
 * in the form an SFTP server sends them (sizes, times in seconds, mode).
 */
public class LocalFileEntry implements FileEntry2 {

    private static final PosixFilePermission[] PERMISSIONS = {
            PosixFilePermission.OTHERS_EXECUTE, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_READ,
            PosixFilePermission.GROUP_EXECUTE, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_READ,
            PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_READ };

    private final File file;

    public LocalFileEntry(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return file.getName();
    }

    public String getPath() {
        return file.getPath();
    }

    public FileEntry2 getParent() {
        File parent = file.getAbsoluteFile().getParentFile();
        return (parent != null) ? new LocalFileEntry(parent) : null;
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public long getLength() {
        return file.length();
    }

    public FileEntry2[] listChildren() throws IOException {
        return listChildren(null);
    }

    public FileEntry2[] listChildren(Filter2 filter) throws IOException {
        File[] files = file.listFiles();
        if (files == null) {
            throw new IOException(file.getPath());
        }
        List children = new ArrayList();
        for (int i = 0; i < files.length; i++) {
            FileEntry2 child = new LocalFileEntry(files[i]);
            if ((filter == null) || filter.matches(child)) {
                children.add(child);
            }
        }
        return (FileEntry2[]) children.toArray(new FileEntry2[children.size()]);
    }

    public void createDirectory() throws IOException {
        if (!file.mkdir()) {
            throw new IOException(file.getPath());
        }
    }

    public void delete() throws IOException {
        if (!file.delete()) {
            throw new IOException(file.getPath());
        }
    }

    public void moveTo(FileEntry2 target) throws IOException {
        Assert.notNull(target);
        if (!file.renameTo(new File(target.getPath()))) {
            throw new IOException(file.getPath());
        }
    }

    /**
     * @return the size, as {@link #getLength()}
     */
    public long getTimestamp() {
        return file.length();
    }

    /**
     * @return the numeric owner (uid), or null where the file system has none
     */
    public String getSizeX() {
        return unixAttribute("unix:uid");
    }

    public void setSizeX(String sizeX) {
        setUnixAttribute("unix:uid", sizeX);
    }

    /**
     * @return the numeric group (gid), or null where the file system has none
     */
    public String getSizeY() {
        return unixAttribute("unix:gid");
    }

    public void setSizeY(String sizeY) {
        setUnixAttribute("unix:gid", sizeY);
    }

    public String getOwner() {
        try {
            return Files.getOwner(toPath()).getName();
        } catch (IOException e) {
            return null;
        } catch (UnsupportedOperationException e) {
            return null;
        }
    }

    public void setOwner(String owner) {
        try {
            UserPrincipalLookupService lookup = toPath().getFileSystem().getUserPrincipalLookupService();
            UserPrincipal user = lookup.lookupPrincipalByName(owner);
            Files.setOwner(toPath(), user);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public String getGroup() {
        PosixFileAttributes attrs = posixAttributes();
        return (attrs != null) ? attrs.group().getName() : null;
    }

    public void setGroup(String group) {
        PosixFileAttributeView view = Files.getFileAttributeView(toPath(), PosixFileAttributeView.class);
        if (view == null) {
            throw new UnsupportedOperationException();
        }
        try {
            UserPrincipalLookupService lookup = toPath().getFileSystem().getUserPrincipalLookupService();
            GroupPrincipal principal = lookup.lookupPrincipalByGroupName(group);
            view.setGroup(principal);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * @return the mode: file type bits and the rights of owner, group and others
     */
    public CommandPayload getExtra() {
        FileType type = file.isDirectory() ? FileType.DIRECTORY : FileType.REGULAR;
        PosixFileAttributes attrs = posixAttributes();
        int rights = 0;
        if (attrs != null) {
            Set permissions = attrs.permissions();
            for (int i = 0; i < PERMISSIONS.length; i++) {
                if (permissions.contains(PERMISSIONS[i])) {
                    rights |= 1 << i;
                }
            }
        } else {
            rights = (file.canRead() ? 0444 : 0) | (file.canWrite() ? 0200 : 0) | (file.canExecute() ? 0111 : 0);
        }
        return new CommandPayload(type.getMode() | rights);
    }

    public void setExtra(CommandPayload extra) {
        Assert.notNull(extra);
        Set permissions = new HashSet();
        for (int i = 0; i < PERMISSIONS.length; i++) {
            if ((extra.getValue() & (1 << i)) != 0) {
                permissions.add(PERMISSIONS[i]);
            }
        }
        try {
            Files.setPosixFilePermissions(toPath(), permissions);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * @return the access time in seconds
     */
    public long getStartOffset() {
        return getAccessTime() / 1000;
    }

    /**
     * @return the modification time in seconds
     */
    public long getEndOffset() {
        return getModifiedTime() / 1000;
    }

    public long getCreateTime() {
        BasicFileAttributes attrs = basicAttributes();
        return (attrs != null) ? time(attrs.creationTime()) : 0;
    }

    public long getAccessTime() {
        BasicFileAttributes attrs = basicAttributes();
        return (attrs != null) ? time(attrs.lastAccessTime()) : file.lastModified();
    }

    public long getModifiedTime() {
        return file.lastModified();
    }

    /**
     * Local files carry no revision.
     */
    public long getVersion() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof LocalFileEntry) && ((LocalFileEntry) o).file.equals(file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public String toString() {
        return file.getPath();
    }

    private Path toPath() {
        return file.toPath();
    }

    private static long time(FileTime time) {
        return (time != null) ? time.toMillis() : 0;
    }

    private BasicFileAttributes basicAttributes() {
        try {
            return Files.readAttributes(toPath(), BasicFileAttributes.class);
        } catch (IOException e) {
            return null;
        }
    }

    private PosixFileAttributes posixAttributes() {
        try {
            return Files.readAttributes(toPath(), PosixFileAttributes.class);
        } catch (IOException e) {
            return null;
        } catch (UnsupportedOperationException e) {
            return null;
        }
    }

    private String unixAttribute(String name) {
        try {
            Object value = Files.getAttribute(toPath(), name, new LinkOption[0]);
            return (value != null) ? value.toString() : null;
        } catch (IOException e) {
            return null;
        } catch (UnsupportedOperationException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private void setUnixAttribute(String name, String value) {
        try {
            Files.setAttribute(toPath(), name, Integer.valueOf(value), new LinkOption[0]);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
