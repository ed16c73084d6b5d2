/*
 * Builds plain FTP clients for remote workflow actions from the connection fields inherited from
 * the remote action base, and reports finished transfers as external upload or download events. A
 * subclass calls createFtp to get a client configured with the passive flag and an optional debug
 * stream, then calls initTransferMode to pick binary, ASCII or automatic mode from the
 * transferMode string. hasContent walks a directory listing entry by entry. The static skipFlag
 * from the remote base changes the branching in initTransferMode and hasContent when it is
 * nonzero.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.DirectoryEntry2;
import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.inet.ftp2.FtpException;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;

public abstract class AbstractFtpAction extends AbstractRemoteAction {

    /**
     * Passive mode is on by default; createFtp copies this value onto each new client, so a change
     * affects only clients created afterwards.
     */
    protected boolean passive = true;
    public static boolean verbose = false;

    /**
     * Lookup strings compared in initTransferMode and hasContent, each built once at class load by
     * passing a literal through scramble and then unscramble.
     */
    private static final String[] encodedStrings = {
        unscramble(
            scramble("")
        )// 0
        ,
        unscramble(
            scramble("")
        )// 1
        ,
        unscramble(
            scramble("")
        )// 2
        ,
        unscramble(
            scramble("")
        )// 3
        ,

    };

    /**
     * The event carries the inherited domain, host and port, and the last constructor argument is
     * always false here.
     */
    protected void fireExternalFileUploaded(String remotePath, String localPath, long fileSize) {
        new ExternalFileUploadEvent(domain, hostname, port, localPath, remotePath, fileSize, false).fire();
    }

    protected void fireExternalFileDownloaded(String remotePath, String localPath, long fileSize) {
        new ExternalFileDownloadEvent(domain, hostname, port, localPath, remotePath, fileSize, false).fire();
    }

    /**
     * createDebugStream opens the configured debug file for appending, or returns null when no
     * valid file is set, in which case the client keeps debugging off; failure to open that file
     * surfaces as IOException before the client is returned.
     */
    protected FtpClient createFtp() throws IOException {
        FtpClient ftpClient = new FtpClient(hostname, username, password, port);
        ftpClient.setPassive(passive);
        PrintStream logStream = createDebugStream();
        if (logStream != null) {
            ftpClient.setDebug(true);
            ftpClient.setDebugStream(logStream);
        }
        return ftpClient;
    }

    /**
     * Compares transferMode against the strings at indexes 2, 1 and 3, in that order, and a null
     * or unmatched mode leaves the client's mode untouched. With skipFlag zero the first match
     * returns at once; with skipFlag nonzero the later checks still run, so a later match can
     * change the mode again.
     */
    protected void initTransferMode(FtpClient ftpClient) throws FtpException {
        int toHexDigit = AbstractRemoteAction.skipFlag;
        if (encodedStrings[2].equals(transferMode)) {
            ftpClient.setBinary();
            if (toHexDigit == 0) {
                return;
            }
        }
        if (encodedStrings[1].equals(transferMode)) {
            ftpClient.setAscii();
            if (toHexDigit == 0) {
                return;
            }
        }
        if (encodedStrings[3].equals(transferMode)) {
            ftpClient.setAuto(true);
        }
    }

    /**
     * Returns false as soon as an entry's name is neither empty nor equal to the string at index
     * 0, and returns true for an empty enumeration. When skipFlag is nonzero the loop stops after
     * the first entry, so only that entry decides the result. Each element must be a
     * DirectoryEntry2 or the cast throws ClassCastException.
     */
    public boolean hasContent(Enumeration entries) throws Exception {
        int toHexDigit = AbstractRemoteAction.skipFlag;
        while (entries.hasMoreElements()) {
            DirectoryEntry2 element = (DirectoryEntry2) entries.nextElement();
            String name = element.getName();
            if (!name.equals("") && !name.equals(encodedStrings[0])) {
                return false;
            }
            if (toHexDigit != 0) {
                break;
            }
        }
        return true;
    }

    public boolean getPassive() {
        return passive;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }


    /**
     * Applies XOR 2 only when the input has exactly one character; input of any other length comes
     * back unchanged as its char array.
     */
    private static char[] scramble(String stringToBeScrambled) {
        char[] charArray = stringToBeScrambled.toCharArray();
        if (charArray.length == 1) {
            charArray[0] = (char)(charArray[0] ^ 2);
        }
        return charArray;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String unscramble(char[] scrambledCharArray) {
        char[] charArray = scrambledCharArray;
        // The key position repeats every five characters, so index 7 uses the same key value as
        // index 2. The array is changed in place, and the result is interned so that equal strings
        // share one instance.
        for (int i = 0; i < charArray.length; i++) {
            charArray[i] = (char)(charArray[i] ^ (char)((i % 5 == 0 ? 5 :
                                          (i % 5 == 1 ? 16 :
                                          (i % 5 == 2 ? 93 :
                                          (i % 5 == 3 ? 2 :
                                          2))))));
        }
        return new String(charArray).intern();
    }
}
