package com.elrorio.inet.mft.resources;

import com.elrorio.RemoteFileSystem;
import com.elrorio.SshSession;
import com.elrorio.inet.mft.common.KeyEntryProvider;
import com.elrorio.inet.ssh.SshParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.NullOutputStream;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Answers {@link CreateResourceRequest} for {@link SftpResourceDescriptor}s: connects an SFTP session
 * ({@link SshSession}, the {@link com.elrorio.RemoteFileSystem} over the SSH client) to the described server,
 * with the descriptor's host, port, login and timeout, logging to a new file in its log directory if it
 * names one, and answers with a {@link FileTransferResource}; a failure answers with a
 * {@link CreateResourceRequest.CreationException}. The descriptor's key, if any, is the keystore alias of
 * the key pair it logs in with.
 */
public class SftpResourceFactory implements CreateResourceRequestHandler {

    private final EventContext context;
    private final Logger logger;

    public SftpResourceFactory(EventContext context) {
        Assert.notNull(context);

        this.context = context;
        this.logger = Logger.getLogger(SftpResourceFactory.class.getName());

        this.context.bind(CreateResourceRequest.class, this);
    }

    public void handle(CreateResourceRequest request) {
        ResourceDescriptor descriptor = request.getDescriptor();
        if (!(descriptor instanceof SftpResourceDescriptor))
            return;

        RemoteFileSystem fileTransfer = null;
        try {
            fileTransfer = getFileTransfer((SftpResourceDescriptor)descriptor);
            fileTransfer.connect();

            request.setResource(new FileTransferResource(descriptor, fileTransfer));
        } catch (Throwable e) {
            logger.log(Level.WARNING, descriptor.getName(), e);
            closeLogging(fileTransfer);
            request.setError(new CreateResourceRequest.CreationException(e));
        }
    }

    private RemoteFileSystem getFileTransfer(SftpResourceDescriptor descriptor) throws HandleException {
        SshParameters parameters = new SshParameters(descriptor.getHost(), descriptor.getPort(), descriptor.getUsername(), descriptor.getPassword());
        parameters.setTimeout((int)descriptor.getTimeout());
        if (StringTools.isValidString(descriptor.getKey()))
            parameters.setKeyPair(new KeyEntryProvider(context, descriptor.getKey()).load().getKeyEntry().getKeyPair());
        RemoteFileSystem fileTransfer = new SshSession(parameters);
        setupLogging(fileTransfer, descriptor, logger);
        return fileTransfer;
    }

    /** Logs to a new file in the descriptor's log directory, if it names one (also for WebDAV resources). */
    static synchronized void setupLogging(RemoteFileSystem fileTransfer, AbstractRemoteResourceDescriptor descriptor, Logger logger) {
        String logDirectory = descriptor.getLogDirectory();

        if (!StringTools.isValidString(logDirectory)) {
            fileTransfer.setLogStream(new PrintStream(new NullOutputStream()));
            fileTransfer.setPassiveMode(false);
            return;
        }
        try {
            File logPath = createDirectory(logDirectory);
            File tempFile = File.createTempFile(descriptor.getHost() + "", ".log", logPath);
            fileTransfer.setLogStream(new PrintStream(new FileOutputStream(tempFile)));
            fileTransfer.setPassiveMode(true);
        } catch (Throwable e) {
            logger.log(Level.WARNING, logDirectory, e);
        }
    }

    static void closeLogging(RemoteFileSystem fileTransfer) {
        if (fileTransfer != null && fileTransfer.getLog() != null)
            IOTools.close(fileTransfer.getLog());
    }

    private static File createDirectory(String dir) {
        File directory = new File(dir);
        if (!directory.exists()) {
            Assert.isTrue(directory.mkdirs() || directory.exists(), dir);
            return directory;
        }
        Assert.isTrue(directory.isDirectory(), dir);
        return directory;
    }
}
