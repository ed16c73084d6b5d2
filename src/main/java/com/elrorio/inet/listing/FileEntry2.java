package com.elrorio.inet.listing;

import java.io.IOException;

/**
 * A file or directory of a local or remote (SFTP) file system, with the attributes an SFTP
 * server keeps for it.
 */
public interface FileEntry2 {

    String getName();

    String getPath();

    FileEntry2 getParent();

    boolean exists() throws IOException;

    boolean isDirectory() throws IOException;

    long getLength() throws IOException;

    FileEntry2[] listChildren() throws IOException;

    FileEntry2[] listChildren(Filter2 filter) throws IOException;

    void createDirectory() throws IOException;

    void delete() throws IOException;

    void moveTo(FileEntry2 target) throws IOException;

    long getTimestamp();

    String getSizeX();

    void setSizeX(String sizeX);

    String getSizeY();

    void setSizeY(String sizeY);

    String getOwner();

    void setOwner(String owner);

    String getGroup();

    void setGroup(String group);

    CommandPayload getExtra();

    void setExtra(CommandPayload extra);

    long getStartOffset();

    long getEndOffset();

    long getCreateTime();

    long getAccessTime();

    long getModifiedTime();

    long getVersion();


    /** The access control list (SFTP version 4 attributes); entries without one throw UnsupportedOperationException. */
    default Entry[] getEntries() {
        throw new UnsupportedOperationException();
    }

    default void setEntries(Entry[] entries) {
        throw new UnsupportedOperationException();
    }
}
