/*
 * Runs a workflow step that hands a local directory and a remote connection description to a
 * TransferClient. execute builds a File from sourceDirectory and a ConnectionSettings from the
 * inherited hostname, username, password and port, plus destinationDirectory and connectionType.
 * It also builds a client that FtpSyncTools configures with the synchronization mode, transfer
 * mode, debug stream and a per-file listener. It then calls client.download with the File and the
 * settings, records a result message only if that call returns normally, and closes the client's
 * log in every case. The static block fills every constant through scramble and unscramble before
 * any getter can return one.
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

public class DirectoryUploadSynchronizationAction extends AbstractFtpAction {

    private static final String SYNC_TIMESTAMP;
    private static final String SYNC_FILESIZE;
    private static final String SYNC_CHECKSUM;
    private static final String FTP_REGULAR;
    private static final String SFTP_SSH;
    private static final String FTP_SSL;
    private static final String FTP_IMPLICIT;
    private static final String DESCRIPTION;
    /**
     * Shared by all instances. Both ChoiceField lists below are built from the constants declared
     * above, so the offered options and those constants are the same String objects.
     */
    private static final PropertyDescriptor[] DESCRIPTORS;
    /**
     * Pieces of the result message: execute places destinationDirectory between element 0 and
     * element 1.
     */
    private static final String[] strings;

    private String connectionType;
    private String destinationDirectory;
    private String sourceDirectory;
    private String synchronizationMode;

    static {
        String[] values = new String[2];
        SFTP_SSH = unscramble(scramble(""));
        SYNC_TIMESTAMP = unscramble(scramble(""));
        FTP_REGULAR = unscramble(scramble(""));
        FTP_IMPLICIT = unscramble(scramble(""));
        SYNC_CHECKSUM = unscramble(scramble(""));
        SYNC_FILESIZE = unscramble(scramble(""));
        FTP_SSL = unscramble(scramble(""));
        DESCRIPTION = unscramble(scramble(""));
        values[0] = unscramble(scramble(""));
        values[1] = unscramble(scramble(""));
        strings = values;

        // getPropertyDescriptors hands out the entries in this order. The last entry,
        // LOG_ACTION_DESCRIPTOR, comes from a superclass.
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(unscramble(scramble("")), true),
                new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(21, 1, 65535, 1)),
                new PropertyDescriptor(unscramble(scramble("")), true),
                new PropertyDescriptor(unscramble(scramble("")), true, new PasswordField()),
                new PropertyDescriptor(unscramble(scramble("")), true, new ChoiceField(new String[]{FTP_REGULAR, SFTP_SSH, FTP_SSL, FTP_IMPLICIT})),
                new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
                new PropertyDescriptor(unscramble(scramble("")), true),
                new PropertyDescriptor(unscramble(scramble("")), true, new ChoiceField(new String[]{unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble(""))})),
                new PropertyDescriptor(unscramble(scramble("")), true, new ChoiceField(new String[]{SYNC_TIMESTAMP, SYNC_FILESIZE, SYNC_CHECKSUM})),
                new PropertyDescriptor(unscramble(scramble("")), false, new FileField()),
                LOG_ACTION_DESCRIPTOR
        };
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        this.destinationDirectory = destinationDirectory;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setSourceDirectory(String sourceDirectory) {
        this.sourceDirectory = sourceDirectory;
    }

    public String getSourceDirectory() {
        return sourceDirectory;
    }

    public void setSynchronizationMode(String synchronizationMode) {
        this.synchronizationMode = synchronizationMode;
    }

    public String getSynchronizationMode() {
        return synchronizationMode;
    }

    @Override
    protected void execute() throws Exception {
        // new File throws NullPointerException if sourceDirectory was never set, before any
        // connection object is built.
        File source = new File(sourceDirectory);
        ConnectionSettings destination = createDestination();
        TransferClient client = createClient();

        // The try begins only after createClient returns, so an exception thrown while building
        // the client skips the finally block.
        try {
            client.download(source, destination);
            // Reached only when download returns without throwing; otherwise resultMessage keeps
            // its earlier value.
            resultMessage = strings[0] + destinationDirectory + strings[1];

        } finally {
            // Runs on success and on failure, so the client's log is closed after every execute
            // that got this far.
            IOTools.close(client.getLog());
        }
    }

    /**
     * connectionType is applied to the finished settings object, so this must run before the
     * object is passed to download.
     */
    private ConnectionSettings createDestination() {
        ConnectionSettings destination = new ConnectionSettings(hostname, username, password);
        destination.setPort(port);
        destination.setDirectory(destinationDirectory);
        FtpSyncTools.setConnectionType(destination, connectionType);
        return destination;
    }

    private TransferClient createClient() throws IOException {
        TransferClient client = new TransferClient();
        FtpSyncTools.setSynchronizationMode(client, synchronizationMode);
        FtpSyncTools.setTransferMode(client, transferMode);
        FtpSyncTools.setDebugStream(client, createDebugStream());
        // Each transfer event becomes a fireExternalFileUploaded call. For an entry whose value is
        // /out/a.txt, it reports that File's absolute path /out/a.txt, the name a.txt and the
        // entry's start value.
        client.addListener(new EmptyEventHandler() {
            @Override
            public void transfer(FileEntry2 entry2) {
                File file = new File(entry2.getValue());
                fireExternalFileUploaded(file.getAbsolutePath(), file.getName(), entry2.getStart());
            }
        });
        return client;
    }

    // Decodes the obfuscated string constants together with unscramble.
    private static char[] scramble(String value) {
        // Only a one-character input is changed, by XOR with 0x5b; any longer input comes back as
        // its plain char array.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5b;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by i % 5, so index 7 uses the case-2 key 104. A
     * one-char input gets 0x5b and then 18, a net XOR of 73. The result is interned, so equal
     * constants share one String instance.
     */
    private static String unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
