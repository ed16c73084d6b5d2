package com.elrorio.inet.vfs;

import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfo.Filter;
import com.elrorio.util.Visitable;
import com.elrorio.util.Visitable$VisitorBase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A file or directory of the virtual file system, as a user sees it.
 */
public interface VfsFile<V extends Visitable$VisitorBase> extends Visitable<V> {

    String getName();

    /** The name encoded for a URL or a download header (UTF-8). */
    default String getEncodedName() throws UnsupportedEncodingException {
        return URLEncoder.encode(getName(), "UTF-8");
    }

    String getPath();

    AccessPermissions getAccessPermissions();

    boolean isSecured();

    boolean isDenied();

    boolean isIndexable();

    boolean contains(VfsFile file);

    boolean contains(String path);

    boolean isSameFile(VfsFile another);

    /**
     * Returns the file at the given path below this one, with this file's permissions.
     */
    VfsFile createSuccessor(String path);

    boolean isDirectory();

    boolean exists();

    long getLength();

    long getModificationTime();

    void setModificationTime(long time) throws IOException;

    VfsFile createUniqueFile(String prefix) throws IOException;

    void delete(boolean recursive) throws IOException;

    void createDirectory() throws IOException;

    void rename(VfsFile target) throws IOException;

    FileInfo[] list() throws IOException;

    FileInfo[] list(Filter filter) throws IOException;

    InputStream getInputStream(long offset) throws IOException;

    OutputStream getOutputStream(long offset) throws IOException;

    FileInfo asFileInfo();

    // the same values under the names some callers read them by

    default AccessPermissions getPermissions() {
        return getAccessPermissions();
    }

    default AccessPermissions getPolicy() {
        return getAccessPermissions();
    }

    default AccessPermissions getSettings() {
        return getAccessPermissions();
    }

    default boolean isSecure() {
        return isSecured();
    }

    default boolean isSecureAccessRequired() {
        return isSecured();
    }

    default boolean isSecureConnectionRequired() {
        return isSecured();
    }

    default boolean requiresSecureConnection() {
        return isSecured();
    }

}
