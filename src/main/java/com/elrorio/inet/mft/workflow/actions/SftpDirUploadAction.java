/*
 * Uploads a whole local directory tree to an SFTP server. It connects inside a retry loop bounded
 * by retryLimit, sleeping retryInterval seconds between failed attempts. Then it sets the transfer
 * mode, changes into remoteDirectory and calls uploadDirectory with the local directory and the
 * same retry settings. Once connected, the finally block disconnects and closes the client's log
 * stream; a final connect failure disconnects inside the loop before rethrowing.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.message.FileTransferClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

/**
 * This action will upload an entire directory to an sftp server.
 */
public class SftpDirUploadAction extends AbstractSshAction {
    private static final String DESCRIPTION = decode( prepare( "" ) );

    /**
     * Two pieces placed before and after localDirectory in the result message.
     */
    private static final String[] STRINGS = {
        decode( prepare( "" ) ),
        decode( prepare( "" ) )
    };
    
    /**
     * Includes a three-option ChoiceField, a range choice from 0 to 9 and an IntegerField built
     * with 60, followed by the shared LOG_ACTION_DESCRIPTOR.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor( decode( prepare( "" ) ), true ),
        new PropertyDescriptor( decode( prepare( "" ) ), true, new IntegerField( 22, 1, 65535, 1  ) ),
        new PropertyDescriptor( decode( prepare( "" ) ), true ),
        new PropertyDescriptor( decode( prepare( "" ) ), false, new PasswordField() ),
        new PropertyDescriptor( decode( prepare( "" ) ), false, new FileField() ),
        new PropertyDescriptor( decode( prepare( "" ) ), false, new PasswordField() ),
        new PropertyDescriptor( decode( prepare( "" ) ), true, new DirectoryField() ),
        new PropertyDescriptor( decode( prepare( "" ) ), true ),
        new PropertyDescriptor( decode( prepare( "" ) ), false,
                                new ChoiceField( new String[] {decode( prepare( "" ) ), decode( prepare( "" ) ), decode( prepare( "" ) )} ) ),
        new PropertyDescriptor( decode( prepare( "" ) ), true,
                                ChoiceField.createRangeChoice( 0, 9 ) ),
        new PropertyDescriptor( decode( prepare( "" ) ), true, new IntegerField( 60 ) ),
        new PropertyDescriptor( decode( prepare( "" ) ), false, new FileField() ),
        LOG_ACTION_DESCRIPTOR
    };

    private String localDirectory;
    private String remoteDirectory;
    /**
     * Left at 0 unless set, which means one connection attempt and 0 passed to uploadDirectory.
     */
    private int retryLimit;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setLocalDirectory( String localDirectory ) {
        this.localDirectory = localDirectory;
    }

    public String getLocalDirectory() {
        return this.localDirectory;
    }

    public void setRemoteDirectory( String remoteDirectory ) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return this.remoteDirectory;
    }

    public void setRetryLimit( int retryLimit ) {
        this.retryLimit = retryLimit;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    @Override
    protected void execute() throws Exception {
        FileTransferClient sftp = createSftp();

        // Allows up to retryLimit + 1 connect attempts. With retryLimit 1, a failure at attempt 0
        // sleeps once, and a second failure disconnects and rethrows.
        int attempt = 0;
        while ( attempt <= retryLimit ) {
            try {
                sftp.connect();
                // The first successful connect exits the loop immediately.
                break;
            } catch ( Exception e ) {
                // When no attempts remain, the client is disconnected and the caught exception is
                // rethrown unchanged. Earlier failures wait retryInterval * 1000 milliseconds
                // before retrying.
                if ( attempt >= retryLimit ) {
                    // we've tried retryLimit times and still no good
                    sftp.disconnect();
                    throw e;
                } else {
                    // we've failed opening a connection but we can try again...
                    Thread.sleep( retryInterval * 1000 );
                    attempt++;
                }
            }
        }

        // Reached only after a successful connect, so this finally block always closes a connected
        // client.
        try {
            // The transfer mode is applied before the directory change and upload.
            initTransferMode( sftp );
            // The upload is sent relative to this directory, so the change must come before
            // uploadDirectory.
            sftp.changeDirectory( remoteDirectory ); // Changing the remote directory
            File file = new File( localDirectory );
            // The same retry settings are passed to the client for the upload, together with a
            // null final argument.
            sftp.uploadDirectory( file, retryLimit, retryInterval, null );
            // Unlike the download action, the result message names the local directory.
            resultMessage = STRINGS[0] + localDirectory + STRINGS[1];
        } finally {
            sftp.disconnect();
            IOTools.close( sftp.getLogStream() );
        }
    }

    /**
     * Only a one-character input gets an extra XOR with 0x74 before decode; other lengths are
     * returned as copied.
     */
    private static char[] prepare( String s ) {
        char[] chars = s.toCharArray();
        if ( chars.length == 1 ) {
            chars[0] ^= 0x74;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decode( char[] chars ) {
        for ( int i = 0; i < chars.length; i++ ) {
            int key;
            switch ( i % 5 ) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ key );
        }
        // Interning returns the canonical pooled instance of the decoded text.
        return new String( chars ).intern();
    }
}
