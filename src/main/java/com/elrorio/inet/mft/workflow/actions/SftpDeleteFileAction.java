/*
 * Connects to an SFTP server, optionally changes into a remote directory, and deletes either one
 * named file or, when regularExpression is set, whatever the client's removeEntries handles for
 * the fileName pattern. Each branch builds its result message from a different pair of decoded
 * string pieces. The finally block disconnects and closes the client's log stream. Static decoded
 * tables give the description and the property descriptors.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.message.FileTransferClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

/**
 * This action deletes files from an SFTP server.
 */
public class SftpDeleteFileAction extends AbstractSshAction {
    private static final String DESCRIPTION = decode( prepare( "" ) );

    /**
     * Four result-message pieces: the pattern branch uses entries 2 and 0 around fileName, and the
     * single-file branch uses entries 1 and 3.
     */
    private static final String[] STRINGS = {
            decode( prepare( "" ) ),
            decode( prepare( "" ) ),
            decode( prepare( "" ) ),
            decode( prepare( "" ) )
    };

    /**
     * Ten action-specific descriptors followed by the shared LOG_ACTION_DESCRIPTOR, returned as
     * the same static array by getPropertyDescriptors.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor( decode( prepare( "" ) ), true ),
            new PropertyDescriptor( decode( prepare( "" ) ), true, new IntegerField( 22, 1, 65535, 1  ) ),
            new PropertyDescriptor( decode( prepare( "" ) ), true ),
            new PropertyDescriptor( decode( prepare( "" ) ), false, new PasswordField() ),
            new PropertyDescriptor( decode( prepare( "" ) ), false, new FileField() ),
            new PropertyDescriptor( decode( prepare( "" ) ), false, new PasswordField() ),
            new PropertyDescriptor( decode( prepare( "" ) ), true ),
            new PropertyDescriptor( decode( prepare( "" ) ), false ),
            new PropertyDescriptor( decode( prepare( "" ) ), true, new BooleanField( false ) ),
            new PropertyDescriptor( decode( prepare( "" ) ), false, new FileField() ),
            LOG_ACTION_DESCRIPTOR
    };

    private String fileName;
    /**
     * Defaults to false, so execute deletes a single file by name unless this is set.
     */
    private boolean regularExpression = false;
    private String remoteDirectory;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setFileName( String fileName ) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setRegularExpression( boolean regularExpression ) {
        this.regularExpression = regularExpression;
    }

    public boolean isRegularExpression() {
        return regularExpression;
    }

    public void setRemoteDirectory( String remoteDirectory )  {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    @Override
    protected void execute() throws Exception {
        // The client must be connected before changing directory or deleting anything.
        FileTransferClient sftp = createSftp();
        try {
            sftp.connect();

            // If StringTools rejects remoteDirectory, no directory change happens and fileName is
            // resolved against the directory the session starts in.
            if ( StringTools.isValidString( remoteDirectory ) ) {
                sftp.changeDirectory( remoteDirectory );
            }

            if ( regularExpression ) {
                // fileName goes to removeEntries as a pattern rather than as a literal file name.
                sftp.removeEntries( fileName );
                resultMessage = STRINGS[2] + fileName + STRINGS[0];
            } else {
                // fileName is passed to removeFile as a single literal name.
                sftp.removeFile( fileName );
                resultMessage = STRINGS[1] + fileName + STRINGS[3];
            }
        } finally {
            // Disconnect and log-stream close run even when a delete throws, so no resultMessage
            // is set in that case.
            sftp.disconnect();
            IOTools.close( sftp.getLogStream() );
        }
    }

    /**
     * Only a one-character input gets an extra XOR with 0x25 before decode; other lengths are
     * returned as copied.
     */
    private static char[] prepare( String s ) {
        char[] chars = s.toCharArray();
        if ( chars.length == 1 ) {
            chars[0] ^= 0x25;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decode( char[] chars ) {
        for ( int i = 0; i < chars.length; i++ ) {
            int key;
            switch ( i % 5 ) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ key );
        }
        // Interning returns the canonical pooled instance of the decoded text.
        return new String( chars ).intern();
    }
}
