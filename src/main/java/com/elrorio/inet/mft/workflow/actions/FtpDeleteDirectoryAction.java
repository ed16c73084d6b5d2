/*
 * Removes a remote directory over FTP as a workflow step, with a recursive flag that defaults to
 * true. execute connects and then either passes remoteDirectory and the flag straight to
 * deleteDir, or remembers the current directory and changes into remoteDirectory. In that second
 * case, depending on what hasContent reports for the listing, it either calls
 * deleteDirectoryContents or returns to the parent and calls deleteDir. deleteDirectoryContents
 * deletes the plain files in the listing and may itself return to the parent and call deleteDir.
 * AbstractRemoteAction.skipFlag, copied once per method, decides whether extra steps run. The
 * connection and debug stream are released in finally.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.DirectoryEntry2;
import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.util.Enumeration;

public class FtpDeleteDirectoryAction extends AbstractFtpAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private static final String[] strings;

    private String remoteDirectory;
    /**
     * Defaults to true, so unless setRecursive(false) is called, execute takes the branch that
     * calls deleteDir directly.
     */
    private boolean recursive = true;

    static {
        String[] values = new String[2];
        DESCRIPTION = unscramble(scramble(""));
        values[0] = unscramble(scramble(""));
        values[1] = unscramble(scramble(""));
        strings = values;

        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(unscramble(scramble("")), true),
                new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(21, 1, 65535, 1)),
                new PropertyDescriptor(unscramble(scramble("")), true),
                new PropertyDescriptor(unscramble(scramble("")), true, new PasswordField()),
                new PropertyDescriptor(unscramble(scramble("")), true, new BooleanField(true)),
                new PropertyDescriptor(unscramble(scramble("")), true),
                new PropertyDescriptor(unscramble(scramble("")), true, new BooleanField(true)),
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

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    @Override
    protected void execute() throws Exception {
        // Copied into a local once, and every branch below tests this copy, so a change to the
        // shared field during the run does not affect this execution.
        int skipFlag = AbstractRemoteAction.skipFlag;
        FtpClient ftp = this.createFtp();

        try {
            ftp.connect();
            String parentDirectory = null;
            if (this.recursive) {
                // With skipFlag zero this single call is the whole recursive path; the block below
                // runs only when the flag is non-zero.
                ftp.deleteDir(this.remoteDirectory, this.recursive);
                if (skipFlag != 0) {
                    parentDirectory = ftp.getDir();
                    ftp.setDir(this.remoteDirectory);
                    if (!hasContent(ftp.getDirListing())) {
                        this.deleteDirectoryContents(ftp, parentDirectory);
                        if (skipFlag != 0) {
                            ftp.setDir(parentDirectory);
                            ftp.deleteDir(this.remoteDirectory, this.recursive);
                        }
                    } else {
                        ftp.setDir(parentDirectory);
                        ftp.deleteDir(this.remoteDirectory, this.recursive);
                    }
                }
            } else {
                // Saved before changing into remoteDirectory; each later deleteDir call is made
                // after setDir(parentDirectory) restores it.
                parentDirectory = ftp.getDir();
                ftp.setDir(this.remoteDirectory);
                // hasContent is evaluated on a fresh listing taken after the change into
                // remoteDirectory.
                if (!hasContent(ftp.getDirListing())) {
                    this.deleteDirectoryContents(ftp, parentDirectory);
                    if (skipFlag != 0) {
                        ftp.setDir(parentDirectory);
                        ftp.deleteDir(this.remoteDirectory, this.recursive);
                    }
                } else {
                    ftp.setDir(parentDirectory);
                    ftp.deleteDir(this.remoteDirectory, this.recursive);
                }
            }

            // Reached after any branch finishes without throwing.
            this.resultMessage = strings[0] + this.remoteDirectory + strings[1];
        } finally {
            // Disconnecting and closing the debug stream happen even when connect or a delete
            // throws.
            ftp.disconnect();
            IOTools.close(ftp.getDebugStream());
        }
    }

    private void deleteDirectoryContents(FtpClient ftp, String parentDirectory) throws Exception {
        int skipFlag = AbstractRemoteAction.skipFlag;
        // The listing is fetched once before any deletion, so the loop walks the entries as they
        // stood at that moment.
        Enumeration listing = ftp.getDirListing();

        while(true) {
            if (listing.hasMoreElements()) {
                DirectoryEntry2 entry = (DirectoryEntry2)listing.nextElement();
                // Directory entries are left in place. Plain files are deleted by bare filename,
                // relative to the directory execute changed into.
                if (!entry.isDirectory()) {
                    ftp.deleteFile(entry.getFilename());
                }

                // With skipFlag zero the loop runs until the enumeration is empty; otherwise it
                // leaves after the first entry.
                if (skipFlag == 0) {
                    continue;
                }
            }

            // A second listing is taken after the deletions, and only when hasContent reports true
            // does the code step back to parentDirectory and call deleteDir.
            if (hasContent(ftp.getDirListing())) {
                ftp.setDir(parentDirectory);
                ftp.deleteDir(this.remoteDirectory, this.recursive);
            }

            return;
        }
    }

    // Decodes the obfuscated string constants together with unscramble.
    private static char[] scramble(String value) {
        // Leaves the input untouched unless it has exactly one char, which is XORed with 0x77.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x77;
        }
        return chars;
    }

    /**
     * Position i is XORed with 27, 55, 83, 18 or 119 according to i % 5. A one-char value gets
     * 0x77 and then 27, a net XOR of 108.
     */
    private static String unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
