package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ReadTask;
import com.elrorio.inet.vfs.SizeEvent;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VfsFileChannel extends ConnectionWatcher {

    private static final int MAX_CHUNK_SIZE = 1048576;
    private final Account account;
    private final TransferLimits limiter = SessionAttributes.getChannelInfo((ServiceContext) connection);
    private final VfsFile file;
    private long startOffset;
    private InputStream input;
    private OutputStream output;
    private long readPosition;
    private long writePosition;
    private Buffer buffer;
    private long bytesRead;
    private long bytesWritten;
    private static final String[] errorMessages = {xor(toChars("")), xor(toChars(""))};

    public static VfsFileChannel openForRead(ServiceContext connection, Account account, VfsFile file) throws IOException {
        VfsFileChannel channel = new VfsFileChannel(connection, account, file);
        channel.buffer = new Buffer(4096);
        return channel;
    }

    public static VfsFileChannel openForWrite(ServiceContext connection, Account account, VfsFile file, boolean append) throws IOException {
        VfsFileChannel channel = new VfsFileChannel(connection, account, file);
        channel.startOffset = append ? file.getLength() : 0;
        channel.output = file.getOutputStream(channel.startOffset);
        channel.writePosition = channel.startOffset;
        return channel;
    }

    private VfsFileChannel(ServiceContext connection, Account account, VfsFile file) {
        super(connection);
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(file);
        this.file = file;
    }

    public VfsFile getFile() {
        return file;
    }

    public byte[] readChunk(long offset, int length) throws IOException, PermissionException {
        checkReadPermission();
        if (input == null) {
            input = file.getInputStream(offset);
            readPosition = offset;
        }
        if (readPosition < offset) {
            readPosition += input.skip(offset - readPosition);
        }
        if (readPosition > offset && input.available() > 0) {
            return new byte[0];
        }
        length = length > MAX_CHUNK_SIZE ? MAX_CHUNK_SIZE : length;
        if (buffer.getLength() < length) {
            buffer.setLength(length);
        }
        int count = input.read(buffer.getBuffer(), 0, length);
        if (count == -1) {
            return null;
        }
        readPosition += count;
        bytesRead += count;
        return ArrayTools.copy(buffer.getBuffer(), new byte[count]);
    }

    public void writeChunk(long offset, byte[] bytes) throws IOException, PermissionException {
        checkWritePermission();
        offset += startOffset;
        if (writePosition < offset) {
            throw new IOException(errorMessages[0] + offset + errorMessages[1] + writePosition);
        }
        int i = (int) (writePosition - offset);
        int length = bytes.length - i;
        if (length <= 0) {
            // the whole chunk has already been written
            return;
        }
        output.write(bytes, i, length);
        writePosition += length;
        bytesWritten += length;
    }

    @Override
    public void unregister() {
        IOTools.close(input);
        IOTools.close(output);
        super.unregister();
        if (input != null) {
            SessionAttributes.incrementSecondCounter((ServiceContext) connection);
            new ReadTask(connection, account, file, bytesRead, true).dispatch();
        }
        if (output != null) {
            SessionAttributes.incrementFirstCounter((ServiceContext) connection);
            new SizeEvent(connection, account, file, bytesWritten, true).dispatch();
        }
    }

    private void checkReadPermission() throws PermissionException {
        try {
            limiter.checkDownloadBytes(bytesRead);
        } catch (ProtocolException e) {
            throw new PermissionException(e);
        }
    }

    private void checkWritePermission() throws PermissionException {
        try {
            limiter.checkUploadBytes(bytesWritten);
        } catch (ProtocolException e) {
            throw new PermissionException(e);
        }
    }

    private static char[] toChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] ^= ':';
        }
        return a;
    }

    private static String xor(char[] a) {
        for (int i = 0, n = a.length; i < n; i++) {
            char c = a[i];
            switch (i % 5) {
                case 0:
                    c ^= 'm';
                    break;
                case 1:
                    c ^= '\u001e';
                    break;
                case 2:
                    c ^= 'x';
                    break;
                case 3:
                    c ^= '\u0003';
                    break;
                default:
                    c ^= ':';
            }
            a[i] = c;
        }
        return new String(a).intern();
    }
}
