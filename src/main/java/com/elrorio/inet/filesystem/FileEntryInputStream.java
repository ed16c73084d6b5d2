package com.elrorio.inet.filesystem;

import com.elrorio.inet.ArchiveFile;
import com.elrorio.inet.listing.Cipher2;
import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.listing.Flags;
import com.elrorio.inet.message.DirectoryEntry2;
import com.elrorio.inet.message.ProtocolSession;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Reads a file entry from an offset on: an SFTP entry through its session (open, read blocks,
 * close), a local one through the file.
 */
public class FileEntryInputStream extends InputStream {

    private static final int READ = 0x01;

    private static final int BLOCK_SIZE = 32768;

    private final ProtocolSession session;

    private byte[] handle;

    private RandomAccessFile file;

    private long position;

    public FileEntryInputStream(FileEntry2 entry, long offset) throws IOException {
        Assert.notNull(entry);
        Assert.greaterOrEqual(offset, 0L, String.valueOf(offset));
        this.position = offset;
        if (entry instanceof DirectoryEntry2) {
            session = ((DirectoryEntry2) entry).getSession();
            handle = session.open(entry.getPath(), new Cipher2(READ), new Flags(0), new ArchiveFile());
        } else {
            session = null;
            file = new RandomAccessFile(entry.getPath(), "r");
            file.seek(offset);
        }
    }

    public int read() throws IOException {
        byte[] one = new byte[1];
        int count = read(one, 0, 1);
        return (count < 0) ? -1 : (one[0] & 0xFF);
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        if (session == null) {
            int count = file.read(buffer, offset, length);
            if (count > 0) {
                position += count;
            }
            return count;
        }
        if (handle == null) {
            throw new IOException(String.valueOf(position));
        }
        byte[] data = session.readData(handle, position, Math.min(length, BLOCK_SIZE));
        if ((data == null) || (data.length == 0)) {
            return -1;
        }
        System.arraycopy(data, 0, buffer, offset, data.length);
        position += data.length;
        return data.length;
    }

    public void close() throws IOException {
        if (session != null) {
            if (handle != null) {
                byte[] open = handle;
                handle = null;
                session.sendData(open);
            }
        } else {
            file.close();
        }
    }
}
