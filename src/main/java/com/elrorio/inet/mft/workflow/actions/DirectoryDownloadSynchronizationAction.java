/*
 * Runs a TransferClient between a remote directory reached through ConnectionSettings and a local
 * directory, then names the remote directory in resultMessage. execute first calls createSource,
 * which joins the inherited host, credentials and port with sourceDirectory and the connection
 * type. It then calls createClient, which applies the synchronization mode, transfer mode and a
 * debug stream and registers a listener. The listener raises fireExternalFileDownloaded for each
 * transfer event, and the client's log is closed when the transfer ends, normally or by exception.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.ConnectionSettings;
import com.elrorio.EmptyEventHandler;
import com.elrorio.FileEntry2;
import com.elrorio.TransferClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.io.IOException;

/**
 * This action triggers a directory synchronization action between a FTP (secure) site and a local
 * directory.
 */

public class DirectoryDownloadSynchronizationAction extends AbstractFtpAction {
    //Descriptions
    private static final String DESCRIPTION = scramble(unscramble(""));
    private static final String FTP_SSL = scramble(unscramble(""));
    private static final String SYNC_CHECKSUM = scramble(unscramble(""));
    private static final String SYNC_FILESIZE = scramble(unscramble(""));
    private static final String FTP_IMPLICIT = scramble(unscramble(""));
    private static final String SFTP_SSH = scramble(unscramble(""));
    private static final String FTP_REGULAR = scramble(unscramble(""));
    private static final String SYNC_TIMESTAMP = scramble(unscramble(""));

    /**
     * The connection and synchronization choice lists are built from the constants above; the
     * matching setters store whatever string they get, and it reaches FtpSyncTools unchanged.
     */
    private static final PropertyDescriptor DESCRIPTORS[] = {
            new PropertyDescriptor(scramble(unscramble("")), true),
                    new PropertyDescriptor(scramble(unscramble("")), true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(scramble(unscramble("")), true),
            new PropertyDescriptor(scramble(unscramble("")), true, new PasswordField()),
            new PropertyDescriptor(scramble(unscramble("")), true, new ChoiceField(new String[] {FTP_REGULAR, SFTP_SSH, FTP_SSL, FTP_IMPLICIT})),
            new PropertyDescriptor(scramble(unscramble("")), true),
            new PropertyDescriptor(scramble(unscramble("")), true, new DirectoryField()),
            new PropertyDescriptor(scramble(unscramble("")), true, new ChoiceField(new String[] {scramble(unscramble("")), scramble(unscramble("")), scramble(unscramble("")) })),
            new PropertyDescriptor(scramble(unscramble("")), true, new ChoiceField(new String[]{SYNC_TIMESTAMP, SYNC_FILESIZE, SYNC_CHECKSUM})),
            new PropertyDescriptor(scramble(unscramble("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };


    private String connectionType; //the connection type
    private String destinationDirectory; //the destination directory
    private String sourceDirectory; //the source directory
    private String synchronizationMode; //the synchronization mode

    private static final String[] messages = new String[]{
            scramble(unscramble("")),
            scramble(unscramble(""))
    };

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public void setDestinationDirectory(String directory) {
        this.destinationDirectory = directory;
    }

    /**
     * @return the destination directory.
     */
    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    /**
     * Sets the source directory
     */
    public void setSourceDirectory(String directory) {
        this.sourceDirectory = directory;
    }

    /**
     * @return the source directory.
     */
    public String getSourceDirectory() {
        return sourceDirectory;
    }

    /**
     * Sets the synchronization mode.
     *
     * @param synchronizationMode one of the timestamp, file size or checksum modes
     */
    public void setSynchronizationMode(String synchronizationMode) {
        this.synchronizationMode = synchronizationMode;
    }

    public String getSynchronizationMode() {
        return synchronizationMode;
    }

    /**
     * Execute the directory download action.
     */
    protected void execute()
            throws Exception {
        ConnectionSettings source = createSource();
        File destFile = new File(destinationDirectory);

        TransferClient client = createClient();
        // resultMessage is set only after the transfer returns, so a failed run leaves the
        // previous value in place.
        try {
            client.upload(source, destFile);
            resultMessage = messages[0] + sourceDirectory + messages[1];
        }
        finally {
            IOTools.close(client.getLog());
        }
    }

    /**
     * Settings are built fresh on every execute, so changes to host, credentials, port or
     * directory apply from the next run.
     */
    private ConnectionSettings createSource() {
        ConnectionSettings settings = new ConnectionSettings(hostname, username, password);
        settings.setPort(port);
        settings.setDirectory(sourceDirectory);
        // The stored string goes to FtpSyncTools as is; the descriptor offers FTP_REGULAR,
        // SFTP_SSH, FTP_SSL and FTP_IMPLICIT.
        FtpSyncTools.setConnectionType(settings, connectionType);
        return settings;
    }

    /**
     * Each execute gets a new client, so the listener registered here never accumulates across
     * runs.
     */
    private TransferClient createClient() throws IOException {
        final TransferClient client = new TransferClient();
        FtpSyncTools.setSynchronizationMode(client, synchronizationMode);
        FtpSyncTools.setTransferMode(client, transferMode);
        FtpSyncTools.setDebugStream(client, createDebugStream());

        // Only transfer is overridden; each event's value is taken as a local path, and its
        // absolute path, bare name and getStart() are passed to fireExternalFileDownloaded.
        client.addListener(new EmptyEventHandler() {
            @Override
            public void transfer(FileEntry2 fileEntry) {
                File downloadedFile = new File(fileEntry.getValue());
                fireExternalFileDownloaded(downloadedFile.getAbsolutePath(), downloadedFile.getName(), fileEntry.getStart());
            }
        });

        return client;
    }

    /**
     * Copies the literal and XORs a lone character with the value scramble applies where i % 5 is
     * 4.
     */
    private static char[] unscramble(String text) {
        char chars[] = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x70;
        }
        return chars;
    }

    // Decodes an obfuscated string literal with a repeating five-value XOR key.
    private static String scramble(char chars[]) {
        int limit;
        int length = (chars).length;
        char buffer[] = chars;
        char current;
        for (int i = 0; (limit = length) > i; i++) {
            current = (buffer)[i];
            // Index i picks its key from i % 5, so indexes 3 and 8 share one; the input array
            // itself is rewritten, then returned as an interned String.
            chars[i] = (char) (current ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 0x70 :
                    0xd : 0x66 : 0x3a : 0x31));
        }

        return new String(buffer).intern();
    }
}
