package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.FileInfo;

import java.util.Comparator;
import java.util.Date;

/**
 * A file as the web client lists it. The comparators sort directories in front of files.
 */
public class WebFileInfo {

    private final String name;
    private final String path;
    private final boolean directory;
    private final long length;
    private final long modificationTime;

    public WebFileInfo(FileInfo fileInfo) {
        this(fileInfo.getName(), null, fileInfo.getType() == 'd', fileInfo.getLength(), fileInfo.getModificationTime());
    }

    public WebFileInfo(VfsFile file) {
        this(file.getName(), file.getPath(), file.isDirectory(), file.getLength(), file.getModificationTime());
    }

    private WebFileInfo(String name, String path, boolean directory, long length, long modificationTime) {
        this.name = name;
        this.path = path;
        this.directory = directory;
        this.length = length;
        this.modificationTime = modificationTime;
    }

    public String getName() {
        return name;
    }

    /**
     * The file's full path, where it is known (search results), else <code>null</code>.
     */
    public String getPath() {
        return path;
    }

    public boolean isDirectory() {
        return directory;
    }

    public long getLength() {
        return length;
    }

    public long getModificationTime() {
        return modificationTime;
    }

    public Date getModificationDate() {
        return new Date(modificationTime);
    }

    private static abstract class DirectoriesFirst implements Comparator<WebFileInfo> {

        public int compare(WebFileInfo a, WebFileInfo b) {
            if (a.directory != b.directory) {
                return a.directory ? -1 : 1;
            }
            return compareFiles(a, b);
        }

        protected abstract int compareFiles(WebFileInfo a, WebFileInfo b);
    }

    public static class FilenameComparator extends DirectoriesFirst {

        protected int compareFiles(WebFileInfo a, WebFileInfo b) {
            return String.CASE_INSENSITIVE_ORDER.compare(a.name, b.name);
        }
    }

    public static class FileSizeComparator extends DirectoriesFirst {

        protected int compareFiles(WebFileInfo a, WebFileInfo b) {
            return a.length < b.length ? -1 : (a.length == b.length ? 0 : 1);
        }
    }

    public static class FileDateComparator extends DirectoriesFirst {

        protected int compareFiles(WebFileInfo a, WebFileInfo b) {
            return a.modificationTime < b.modificationTime ? -1 : (a.modificationTime == b.modificationTime ? 0 : 1);
        }
    }
}
