/*
 * Builds and connects a remote file-system session when a CreateResourceRequest carrying an
 * FtpResourceDescriptor is fired on the event context, then wraps the session in a
 * FileTransferResource. The constructor registers the factory as the handler for that request
 * type. handle picks a creator by comparing the descriptor's connection type with three string
 * constants, applies retries and log settings, and connects. It then either sets the resource on
 * the request or records a CreationException. When the descriptor names a key, the SSL variants
 * receive a key store built from a KeyEntryProvider loaded through the same context.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.FileTransferException;
import com.elrorio.FtpSessionBase;
import com.elrorio.ImplicitSslFtpSession;
import com.elrorio.RemoteFileSystem;
import com.elrorio.SftpSession;
import com.elrorio.inet.mft.common.KeyEntryProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.NullOutputStream;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.keystore.KeyStoreTools;
import com.elrorio.util.keystore.KeyStoreTools.OperationException;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FtpResourceFactory implements CreateResourceRequestHandler {

    private final EventContext context;
    private final Logger logger;

    /**
     * By index: 0 and 1 are directory-check messages, 2 is the key store type, 3 to 5 are the
     * connection-type names compared in getFileTransfer, 6 is the unknown-type prefix, 7 and 9 are
     * warnings, 8 is the logger name and 10 is the temp-file suffix.
     */
    private static final String[] STRINGS = {
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars(""))
    };

    /**
     * Binding comes last, so both fields are assigned before the context can deliver a request to
     * handle.
     */
    public FtpResourceFactory(EventContext context) {
        Assert.notNull(context);

        this.context = context;
        this.logger = Logger.getLogger(STRINGS[8]);

        this.context.bind(CreateResourceRequest.class, this);
    }

    public void handle(CreateResourceRequest request) {
        ResourceDescriptor descriptor = request.getDescriptor();
        // Descriptors of other kinds are left alone, with the request untouched, so other handlers
        // bound to the same request type can serve them.
        if (!(descriptor instanceof FtpResourceDescriptor))
            return;

        RemoteFileSystem fileTransfer = null;
        try {
            fileTransfer = getFileTransfer((FtpResourceDescriptor)descriptor);
            // Connecting here means a connection failure is reported through the request rather
            // than surfacing later from the resource.
            fileTransfer.connect();

            request.setResource(new FileTransferResource(descriptor, fileTransfer));
        } catch (Throwable e) {
            logger.log(Level.WARNING, STRINGS[7], e);
            closeLogging(fileTransfer);
            request.setError(new CreateResourceRequest.CreationException(e));
        }
    }

    /**
     * Each branch creates the session, passes the descriptor's timeout as the retry count
     * (narrowed from long to int), and sets up logging. A type matching none of the three throws
     * FileTransferException with the type appended to the message.
     */
    private RemoteFileSystem getFileTransfer(FtpResourceDescriptor descriptor) throws Exception {
        String connectionType = descriptor.getConnectionType();
        RemoteFileSystem fileTransfer = null;
        if (STRINGS[4].equals(connectionType)) {
            fileTransfer = createRegularTransfer(descriptor);
            fileTransfer.setRetries((int)descriptor.getTimeout());
            setupLogging(fileTransfer, descriptor);
            return fileTransfer;
        }
        if (STRINGS[3].equals(connectionType)) {
            fileTransfer = createExplicitSslTransfer(descriptor);
            fileTransfer.setRetries((int)descriptor.getTimeout());
            setupLogging(fileTransfer, descriptor);
            return fileTransfer;
        }
        if (STRINGS[5].equals(connectionType)) {
            fileTransfer = createImplicitSslTransfer(descriptor);
            fileTransfer.setRetries((int)descriptor.getTimeout());
            setupLogging(fileTransfer, descriptor);
            return fileTransfer;
        }
        throw new FileTransferException(STRINGS[6] + connectionType);
    }

    private RemoteFileSystem createImplicitSslTransfer(FtpResourceDescriptor descriptor) throws Exception {
        // The key store is attached only when the descriptor names a key; otherwise the session
        // keeps its own defaults.
        ImplicitSslFtpSession session = new ImplicitSslFtpSession(descriptor.getHost(), descriptor.getUsername(), descriptor.getPassword(), descriptor.getPort());
        if (StringTools.isValidString(descriptor.getKey()))
            session.setKeyStore(getKeyStore(descriptor.getKey()), "");
        return session;
    }

    private RemoteFileSystem createExplicitSslTransfer(FtpResourceDescriptor descriptor) throws Exception {
        FtpSessionBase session = new FtpSessionBase(descriptor.getHost(), descriptor.getUsername(), descriptor.getPassword(), descriptor.getPort());

        if (StringTools.isValidString(descriptor.getKey()))
            session.setKeyStore(getKeyStore(descriptor.getKey()), "");
        return session;
    }

    private RemoteFileSystem createRegularTransfer(FtpResourceDescriptor descriptor) {
        return new SftpSession(descriptor.getHost(), descriptor.getUsername(), descriptor.getPassword(), descriptor.getPort());
    }

    /**
     * Loads the named entry through the event context. It places the entry's private key and
     * certificate chain in a fresh key store, using the key ID as the alias.
     */
    private KeyStore getKeyStore(String keyID) throws HandleException, KeyStoreException, OperationException {
        KeyEntryProvider entry = (new KeyEntryProvider(context, keyID)).load();
        KeyStore result = KeyStoreTools.create(STRINGS[2], "", null);
        result.setKeyEntry(keyID, entry.getPrivateKey(), new char[0], entry.getCertificateChain());
        return result;
    }

    /**
     * Synchronized on the factory, so concurrent handle calls run this setup one at a time.
     * Without a log directory, log output goes to a stream that discards it. With one, a temp file
     * in that directory receives it. A failure while creating the directory or file is only
     * logged, and the session still proceeds.
     */
    synchronized private void setupLogging(RemoteFileSystem fileTransfer, FtpResourceDescriptor descriptor) {
        ((SftpSession)fileTransfer).setEnabled(descriptor.getPassive());
        String logDirectory = descriptor.getLogDirectory();

        if (!StringTools.isValidString(logDirectory)) {
            fileTransfer.setLogStream(new PrintStream(new NullOutputStream()));
            fileTransfer.setPassiveMode(false);
            return;
        }
        try {
            File logPath = createDirectory(logDirectory);
            // createTempFile inserts a unique part between the host prefix and the suffix, so
            // repeated connections to one host get separate files. A host shorter than three
            // characters makes it throw IllegalArgumentException, which the catch below only logs.
            File tempFile = File.createTempFile(descriptor.getHost() + "", STRINGS[10], logPath);
            fileTransfer.setLogStream(new PrintStream(new FileOutputStream(tempFile)));
            fileTransfer.setPassiveMode(true);
        } catch (Throwable e) {
            logger.log(Level.WARNING, STRINGS[9], e);
        }
    }

    /**
     * Null-safe for both the session and its log, since handle may call this before any session
     * exists.
     */
    private void closeLogging(RemoteFileSystem fileTransfer) {
        if (fileTransfer != null && fileTransfer.getLog() != null)
            IOTools.close(fileTransfer.getLog());
    }

    /**
     * Creates the directory together with any missing parents. The mkdirs-or-exists test also
     * passes when the directory appears between the two checks. An existing path that is a plain
     * file fails the isDirectory check.
     */
    private File createDirectory(String dir) {
        File directory = new File(dir);
        if (!directory.exists()) {
            Assert.isTrue(directory.mkdirs() || directory.exists(), STRINGS[1]);
            return directory;
        }
        Assert.isTrue(directory.isDirectory(), STRINGS[0]);
        return directory;
    }

    /**
     * Returns the characters of s unchanged, except that a one-character input has that character
     * XORed with the value decode uses where i % 5 is 4.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 81;
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, so applying it twice
     * restores the input, and interns the result.
     */
    private static String decode(char chars[]) {
        for( int i = 0, len = chars.length; i < len; i++ ) {
            switch( i % 5 ) {
                case 0:
                    chars[i] ^= 24;
                    break;
                case 1:
                    chars[i] ^= 80;
                    break;
                case 2:
                    chars[i] ^= 98;
                    break;
                case 3:
                    chars[i] ^= 57;
                    break;
                default:
                    chars[i] ^= 81;
            }
        }
        return (new String( chars )).intern();
    }

}
