/*
 * Adds key-based authentication to the remote action settings and builds SFTP clients from them.
 * getSshParameters is the one place where host, port, user, password and the optional private key
 * are combined, and both createSftp and the SCP subclass start from it. initTransferMode applies
 * binary mode, text mode or compression to an SFTP client based on transferMode. The two fire
 * methods report finished transfers as external upload and download events.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.message.FileTransferClient;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

public abstract class AbstractSshAction extends AbstractRemoteAction {

    /**
     * The key file is used only when its path passes StringTools.isValidString, and its password
     * is passed along with it exactly as stored.
     */
    protected String privateKeyFile;
    protected String privateKeyFilePassword;

    /**
     * Transfer-mode strings for initTransferMode, separate from the arrays of the same name in the
     * other action classes.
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

    };

    public String getPrivateKeyFile() {
        return privateKeyFile;
    }

    public void setPrivateKeyFile(String privateKeyFile) {
        this.privateKeyFile = privateKeyFile;
    }

    public String getPrivateKeyFilePassword() {
        return privateKeyFilePassword;
    }

    public void setPrivateKeyFilePassword(String privateKeyFilePassword) {
        this.privateKeyFilePassword = privateKeyFilePassword;
    }

    /**
     * Carries the inherited domain, host and port; the last constructor argument is always false.
     */
    protected void fireExternalFileUploaded(String remotePath, String localPath, long fileSize) {
        new ExternalFileUploadEvent(domain, hostname, port, localPath, remotePath, fileSize, false).fire();
    }

    protected void fireExternalFileDownloaded(String remotePath, String localPath, long fileSize) {
        new ExternalFileDownloadEvent(domain, hostname, port, localPath, remotePath, fileSize, false).fire();
    }

    protected FileTransferClient createSftp() throws IOException {
        FileTransferClient sftp = new FileTransferClient(getSshParameters());
        PrintStream debugStream = createDebugStream();
        if (debugStream != null) {
            sftp.setDebugLogging(true);
            sftp.setLogStream(debugStream);
        }
        return sftp;
    }

    /**
     * Checks the strings at indexes 2, 1 and 0, in that order. With skipFlag zero the first match
     * returns. The third branch turns on compression instead of setting a mode, and with skipFlag
     * nonzero it is still checked after a mode has been set.
     */
    protected void initTransferMode(FileTransferClient sftp) {
        int toHexDigit = AbstractRemoteAction.skipFlag;
        if (encodedStrings[2].equals(transferMode)) {
            sftp.setBinaryMode();
            if (toHexDigit == 0) {
                return;
            }
        }
        if (encodedStrings[1].equals(transferMode)) {
            sftp.setTextMode();
            if (toHexDigit == 0) {
                return;
            }
        }
        if (encodedStrings[0].equals(transferMode)) {
            sftp.setCompressed(true);
        }
    }

    /**
     * A password that fails StringTools.isValidString is replaced by an empty string before it
     * reaches the constructor. The private key is attached only when privateKeyFile is a valid
     * string, so a missing key path means password-only parameters.
     */
    protected com.elrorio.inet.ssh.SshParameters getSshParameters() {
        com.elrorio.inet.ssh.SshParameters result = new com.elrorio.inet.ssh.SshParameters(hostname, port, username,
                                                                                              StringTools.isValidString(password) ? password : "");
        if (StringTools.isValidString(privateKeyFile)) {
            result.setPrivateKey(new File(privateKeyFile), privateKeyFilePassword);
        }
        return result;
    }

    /**
     * Applies XOR 108 only when the input has exactly one character.
     */
    private static char[] scramble(String stringToBeScrambled) {
        char[] charArray = stringToBeScrambled.toCharArray();
        if (charArray.length == 1) {
            charArray[0] = (char)(charArray[0] ^ 108);
        }
        return charArray;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String unscramble(char[] scrambledCharArray) {
        char[] charArray = scrambledCharArray;
        for (int i = 0; i < charArray.length; i++) {
            charArray[i] = (char)(charArray[i] ^ (char)((i % 5 == 0 ? 113 :
                                          (i % 5 == 1 ? 114 :
                                          (i % 5 == 2 ? 23 :
                                          (i % 5 == 3 ? 50 :
                                          108))))));
        }
        return new String(charArray).intern();
    }
}
