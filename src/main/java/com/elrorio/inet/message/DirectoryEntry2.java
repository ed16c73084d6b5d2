package com.elrorio.inet.message;

import com.elrorio.inet.ArchiveFile;
import com.elrorio.inet.CodeMessage;
import com.elrorio.inet.NameEntry;
import com.elrorio.inet.RenameMessage;
import com.elrorio.inet.listing.CommandPayload;
import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.listing.FileType;
import com.elrorio.inet.listing.Filter2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A file or directory on an SFTP server, reached through the session that lists it.
 * Its attributes are fetched from the server when first asked for.
 */
public class DirectoryEntry2 implements FileEntry2 {
    private final ProtocolSession session;
    private final DirectoryEntry2 parent;
    private final String name;
    private final String path;
    private ArchiveFile attrs;

    public DirectoryEntry2(String path, ProtocolSession session) {
        Assert.notNull(path);
        Assert.notNull(session);
        this.session = session;
        this.parent = null;
        this.path = path;
        int slash = path.lastIndexOf('/');
        this.name = (slash >= 0) ? path.substring(slash + 1) : path;
        this.attrs = null;
    }

    public DirectoryEntry2(DirectoryEntry2 parent, String name, ProtocolSession session) {
        this(parent, name, null, session);
    }

    public DirectoryEntry2(DirectoryEntry2 parent, String name, ArchiveFile attrs, ProtocolSession session) {
        Assert.notNull(parent);
        Assert.notNull(name);
        Assert.notNull(session);
        this.session = session;
        this.parent = parent;
        this.name = name;
        this.path = parent.getPath().endsWith("/") ? parent.getPath() + name : parent.getPath() + "/" + name;
        this.attrs = attrs;
    }

    public ProtocolSession getSession() {
        return session;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public FileEntry2 getParent() {
        if (parent != null) {
            return parent;
        }
        int slash = path.lastIndexOf('/');
        if (slash < 0 || path.length() == 1) {
            return null;
        }
        return new DirectoryEntry2(slash == 0 ? "/" : path.substring(0, slash), session);
    }

    /**
     * Returns the attributes of the entry, asking the server the first time.
     */
    public synchronized ArchiveFile getAttributes() throws InetException {
        if (attrs == null) {
            try {
                attrs = session.getFileAttributes(path);
            } catch (MessageException e) {
                throw toException(e);
            }
        }
        return attrs;
    }

    private InetException toException(MessageException e) {
        return (e.getResponse() instanceof CodeMessage) ? ErrorFactory.toCaughtException(e, path) : e;
    }

    public boolean exists() throws IOException {
        try {
            getAttributes();
            return true;
        } catch (StatusException e) {
            return false;
        }
    }

    public boolean isDirectory() throws InetException {
        CommandPayload mode = getAttributes().getExtra();
        return (mode != null) && (FileType.ofMode(mode.getValue()) == FileType.DIRECTORY);
    }

    public long getLength() throws IOException {
        return getAttributes().getTimestamp();
    }

    public FileEntry2[] listChildren() throws IOException {
        return listChildren(null);
    }

    public FileEntry2[] listChildren(Filter2 filter) throws IOException {
        List children = new ArrayList();
        byte[] handle;
        try {
            handle = session.getFile(path);
        } catch (MessageException e) {
            throw toException(e);
        }
        try {
            NameEntry[] names;
            while ((names = session.listNames(handle)) != null) {
                for (int i = 0; i < names.length; i++) {
                    FileEntry2 child = new DirectoryEntry2(this, names[i].getName(session.getEncoding()), session);
                    if ((filter == null) || filter.matches(child)) {
                        children.add(child);
                    }
                }
            }
        } finally {
            session.sendData(handle);
        }
        return (FileEntry2[]) children.toArray(new FileEntry2[children.size()]);
    }

    public void createDirectory() throws IOException {
        try {
            session.setFileAttributes(path, new ArchiveFile());
        } catch (MessageException e) {
            throw toException(e);
        }
        reset();
    }

    public void delete() throws IOException {
        if (isDirectory()) {
            try {
                session.removeDirectory(path);
            } catch (MessageException e) {
                throw toException(e);
            }
        } else {
            session.delete(path);
        }
        reset();
    }

    public void moveTo(FileEntry2 target) throws IOException {
        Assert.notNull(target);
        try {
            session.executeAndCheck(new RenameMessage(path, target.getPath()));
        } catch (MessageException e) {
            throw toException(e);
        }
        reset();
    }

    private synchronized void reset() {
        attrs = null;
    }

    private ArchiveFile cachedAttributes() {
        try {
            return getAttributes();
        } catch (InetException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    private void store(ArchiveFile changed) {
        try {
            session.setAttributes(path, changed);
        } catch (InetException e) {
            throw new IllegalStateException(e.getMessage());
        }
        reset();
    }

    /**
     * @return the size (uint64) of the attributes
     */
    public long getTimestamp() {
        return cachedAttributes().getTimestamp();
    }

    /**
     * @return the numeric owner (uid)
     */
    public String getSizeX() {
        return Integer.toString(cachedAttributes().getSizeX());
    }

    public void setSizeX(String sizeX) {
        ArchiveFile changed = new ArchiveFile();
        changed.setSizeX(Integer.parseInt(sizeX));
        changed.setSizeY(cachedAttributes().getSizeY());
        store(changed);
    }

    /**
     * @return the numeric group (gid)
     */
    public String getSizeY() {
        return Integer.toString(cachedAttributes().getSizeY());
    }

    public void setSizeY(String sizeY) {
        ArchiveFile changed = new ArchiveFile();
        changed.setSizeX(cachedAttributes().getSizeX());
        changed.setSizeY(Integer.parseInt(sizeY));
        store(changed);
    }

    /**
     * Owner names are not part of the version 3 attributes; the numeric owner is {@link #getSizeX()}.
     */
    public String getOwner() {
        return null;
    }

    public void setOwner(String owner) {
        throw new UnsupportedOperationException();
    }

    public String getGroup() {
        return null;
    }

    public void setGroup(String group) {
        throw new UnsupportedOperationException();
    }

    public CommandPayload getExtra() {
        return cachedAttributes().getExtra();
    }

    public void setExtra(CommandPayload extra) {
        Assert.notNull(extra);
        ArchiveFile changed = new ArchiveFile();
        changed.setExtra(extra);
        store(changed);
    }

    /**
     * @return the access time in seconds
     */
    public long getStartOffset() {
        return cachedAttributes().getStartOffset();
    }

    /**
     * @return the modification time in seconds
     */
    public long getEndOffset() {
        return cachedAttributes().getEndOffset();
    }

    /**
     * The version 3 attributes carry no creation time.
     */
    public long getCreateTime() {
        return 0;
    }

    public long getAccessTime() {
        return getStartOffset() * 1000;
    }

    public long getModifiedTime() {
        return getEndOffset() * 1000;
    }

    /**
     * The version 3 attributes carry no revision.
     */
    public long getVersion() {
        return 0;
    }

    @Override
    public String toString() {
        return path;
    }
}
