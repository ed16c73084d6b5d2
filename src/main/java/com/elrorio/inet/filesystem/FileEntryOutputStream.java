package com.elrorio.inet.filesystem;

import com.elrorio.inet.ArchiveFile;
import com.elrorio.inet.listing.Cipher2;
import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.listing.Flags;
import com.elrorio.inet.message.DirectoryEntry2;
import com.elrorio.inet.message.ProtocolSession;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Writes a file entry from an offset on, creating it when it is missing (and truncating it
 * when written from the start): an SFTP entry through its session (open, write blocks, close),
 * a local one through the file.
 */
public class FileEntryOutputStream extends OutputStream {

    private static final int WRITE = 0x02;

    private static final int CREATE = 0x08;

    private static final int TRUNCATE = 0x10;

    private static final int BLOCK_SIZE = 32768;

    private final ProtocolSession session;

    private byte[] handle;

    private RandomAccessFile file;

    private long position;

    public FileEntryOutputStream(FileEntry2 entry, long offset) throws IOException {
        Assert.notNull(entry);
        Assert.greaterOrEqual(offset, 0L, String.valueOf(offset));
        this.position = offset;
        if (entry instanceof DirectoryEntry2) {
            session = ((DirectoryEntry2) entry).getSession();
            int creation = (offset == 0) ? (CREATE | TRUNCATE) : CREATE;
            handle = session.open(entry.getPath(), new Cipher2(WRITE), new Flags(creation), new ArchiveFile());
        } else {
            session = null;
            file = new RandomAccessFile(entry.getPath(), "rw");
            if (offset == 0) {
                file.setLength(0);
            }
            file.seek(offset);
        }
    }

    public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        if (session == null) {
            file.write(buffer, offset, length);
            position += length;
            return;
        }
        if (handle == null) {
            throw new IOException(String.valueOf(position));
        }
        while (length > 0) {
            int count = Math.min(length, BLOCK_SIZE);
            byte[] data = new byte[count];
            System.arraycopy(buffer, offset, data, 0, count);
            session.writeData(handle, position, data);
            position += count;
            offset += count;
            length -= count;
        }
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
