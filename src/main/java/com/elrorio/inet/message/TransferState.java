package com.elrorio.inet.message;

import com.elrorio.inet.filesystem.FileEntryInputStream;
import com.elrorio.inet.filesystem.FileEntryOutputStream;
import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.operation.Download;
import com.elrorio.inet.operation.Transfer;
import com.elrorio.inet.operation.Upload;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * How a {@link FileTransferClient} moves file contents: the bytes as they are, or text
 * with the line ends of this system turned into those of the server and back.
 * Each block sent or received is reported as a {@link Transfer}, each finished file as an
 * {@link Upload} or {@link Download}.
 */
public abstract class TransferState {
    public static final int MODE_TEXT = 0;
    public static final int MODE_BINARY = 1;
    public static final int MODE_SERVER_TEXT = 2;

    private static final String LOCAL_LINE_END = System.getProperty("line.separator", "\n");

    protected final FileTransferClient client;

    protected TransferState(FileTransferClient client) {
        Assert.notNull(client);
        this.client = client;
    }

    public abstract int getMode();

    /** The line end of the server's text files, or null to leave the bytes alone. */
    protected abstract String getRemoteLineEnd();

    public void download(FileEntry2 remote, OutputStream out, long offset) throws InetException {
        Assert.notNull(remote);
        Assert.notNull(out);
        InputStream in = null;
        try {
            in = new FileEntryInputStream(remote, offset);
            LineEndOutputStream target = new LineEndOutputStream(out, getRemoteLineEnd(), LOCAL_LINE_END);
            long count = copy(in, target, FileTransferClient.getDownloadBufferOf(client), remote.getPath(),
                    Transfer.MODE_ALTERNATE, offset);
            target.finish();
            FileTransferClient.notifyListenersOf(client, new Download(client, remote.getName(),
                    FileTransferClient.getRemoteDirectoryOf(client).getPath(), offset, count));
        } catch (MessageException e) {
            throw ErrorFactory.toCaughtException(e, remote.getPath());
        } catch (InetException e) {
            throw e;
        } catch (IOException e) {
            throw new InetException(e.getMessage(), e);
        } finally {
            IOTools.close(in);
        }
    }

    public void download(FileEntry2 remote, FileEntry2 local, long offset) throws InetException {
        Assert.notNull(local);
        OutputStream out = null;
        try {
            out = new FileEntryOutputStream(local, offset);
            download(remote, out, offset);
            out.close();
        } catch (InetException e) {
            throw e;
        } catch (IOException e) {
            throw new InetException(e.getMessage(), e);
        } finally {
            IOTools.close(out);
        }
    }

    public void upload(FileEntry2 local, FileEntry2 remote, long offset) throws InetException {
        Assert.notNull(local);
        InputStream in = null;
        try {
            in = new FileEntryInputStream(local, offset);
            upload(in, remote, offset);
        } catch (InetException e) {
            throw e;
        } catch (IOException e) {
            throw new InetException(e.getMessage(), e);
        } finally {
            IOTools.close(in);
        }
    }

    public void upload(InputStream in, FileEntry2 remote, long offset) throws InetException {
        Assert.notNull(in);
        Assert.notNull(remote);
        OutputStream out = null;
        try {
            out = new FileEntryOutputStream(remote, offset);
            LineEndOutputStream target = new LineEndOutputStream(out, LOCAL_LINE_END, getRemoteLineEnd());
            long count = copy(in, target, FileTransferClient.getUploadBufferOf(client), remote.getPath(),
                    Transfer.MODE_DEFAULT, offset);
            target.finish();
            out.close();
            FileTransferClient.notifyListenersOf(client, new Upload(client, remote.getName(),
                    FileTransferClient.getRemoteDirectoryOf(client).getPath(), offset, count));
        } catch (MessageException e) {
            throw ErrorFactory.toCaughtException(e, remote.getPath());
        } catch (InetException e) {
            throw e;
        } catch (IOException e) {
            throw new InetException(e.getMessage(), e);
        } finally {
            IOTools.close(out);
        }
    }

    /** Copies until the end of the input or until the client is cancelled; returns the bytes read. */
    private long copy(InputStream in, OutputStream out, byte[] buffer, String path, int mode, long offset)
            throws IOException {
        long count = 0L;
        for (int n; !client.isCancelled() && (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
            count += n;
            FileTransferClient.notifyListenersOf(client, new Transfer(client, path, mode, offset, count));
        }
        return count;
    }

    /**
     * Writes through, replacing each occurrence of one line end with another
     * (nothing is replaced when either is null or both are the same).
     */
    private static final class LineEndOutputStream extends OutputStream {
        private final OutputStream out;
        private final byte[] from;
        private final byte[] to;
        private int matched;

        LineEndOutputStream(OutputStream out, String from, String to) {
            this.out = out;
            boolean convert = from != null && to != null && from.length() > 0 && !from.equals(to);
            this.from = convert ? from.getBytes() : null;
            this.to = convert ? to.getBytes() : null;
        }

        public void write(int b) throws IOException {
            if (from == null) {
                out.write(b);
                return;
            }
            if ((byte) b == from[matched]) {
                matched++;
                if (matched == from.length) {
                    out.write(to);
                    matched = 0;
                }
                return;
            }
            if (matched > 0) {
                out.write(from, 0, matched);
                matched = 0;
                write(b);
                return;
            }
            out.write(b);
        }

        public void write(byte[] b, int off, int len) throws IOException {
            if (from == null) {
                out.write(b, off, len);
                return;
            }
            for (int i = 0; i < len; i++) {
                write(b[off + i]);
            }
        }

        /** Writes a line end begun but not completed at the end of the data. */
        void finish() throws IOException {
            if (matched > 0) {
                out.write(from, 0, matched);
                matched = 0;
            }
            out.flush();
        }
    }
}
