package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A data source on a file of the virtual file system.
 */
public class CryptoException implements DataSource {

    private final VfsFile file;

    public CryptoException(VfsFile file) {
        Assert.notNull(file);
        this.file = file;
    }

    public boolean readAllowed() {
        return file.exists() && !file.isDirectory() && file.getAccessPermissions().isFileDownloadingAllowed();
    }

    public boolean writeAllowed() {
        return !file.isDirectory() && file.getAccessPermissions().isFileUploadingAllowed();
    }

    public InputStream getInputStream() throws IOException {
        return file.getInputStream(0L);
    }

    public OutputStream getOutputStream() throws IOException {
        return file.getOutputStream(0L);
    }
}
