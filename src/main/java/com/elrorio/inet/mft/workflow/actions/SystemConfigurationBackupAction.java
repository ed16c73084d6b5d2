/*
 * Packs selected configuration files from a server directory into a zip archive in a destination
 * directory, named from the current time. execute creates the destination if needed, names the
 * archive through getFileName, gathers the entries through getFilesToZip and hands both to
 * ZipWriter. It then reports the destination path in resultMessage. Only the top level of
 * serverDirectory is scanned, and every name, suffix and date pattern comes from the strings table
 * filled in the static block.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.zip.ZipWriter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

public class SystemConfigurationBackupAction extends AbstractAction {

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),
            new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()), LOG_ACTION_DESCRIPTOR
                    };
    /**
     * Assigned in the static block, together with the nine pieces in strings.
     */
    private static final String DESCRIPTION;


    //~ Instance fields ------------------------------------------------------------------------------------------------

    private String destinationDirectory;
    private String serverDirectory;


    //~ Methods --------------------------------------------------------------------------------------------------------

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setDestinationDirectory(String directory) {
        destinationDirectory = directory;
    }

    public String getServerDirectory() {
        return serverDirectory;
    }

    public void setServerDirectory(String serverDirectory) {
        this.serverDirectory = serverDirectory;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public void execute() throws Exception {
        File destinationDirectory = new File(this.destinationDirectory);
        if (!destinationDirectory.exists()) {
            // mkdir creates only the final path element, so the parent of destinationDirectory
            // must already exist.
            destinationDirectory.mkdir();
        }
        File serverRootDir = new File(serverDirectory);
        // The archive sits directly inside the destination directory, under a name that depends on
        // the current time.
        File zipFile = new File(destinationDirectory, getFileName());
        Vector filesToZip = getFilesToZip(serverRootDir);
        ZipWriter compressor = new ZipWriter();
        compressor.write(zipFile, filesToZip);
        // The message names the directory, not the archive file.
        resultMessage = strings[0] + destinationDirectory.getAbsolutePath();
    }

    static {
        // Slots used: 0 for the result message, 1 for the date pattern, 2 and 3 around the
        // timestamp in the archive name, 4, 5 and 8 as accepted name endings, 6 for an optional
        // entry and 7 for an entry that is always added.
        String[] decoded = new String[9];

        DESCRIPTION = unscramble(scramble(""));

        decoded[0] = unscramble(scramble(""));

        decoded[1] = unscramble(scramble(""));

        decoded[2] = unscramble(scramble(""));

        decoded[3] = unscramble(scramble(""));

        decoded[4] = unscramble(scramble(""));

        decoded[5] = unscramble(scramble(""));

        decoded[6] = unscramble(scramble(""));

        decoded[7] = unscramble(scramble(""));

        decoded[8] = unscramble(scramble(""));

        strings = decoded;
    }
    private static final String[] strings;

    /**
     * Formats the current time with the pattern in strings[1] and wraps the text between
     * strings[2] and strings[3].
     */
    private String getFileName() {
        SimpleDateFormat format = new SimpleDateFormat(strings[1]);
        String str = format.format(new Date());
        str.replace('-', '_');
        return strings[2] + str + strings[3];
    }

    /**
     * Looks only at the direct children of rootDir. A child is kept when its name ends with any of
     * the three suffixes, tested in the order strings[8], strings[5], strings[4], and directories
     * are tested the same way as files. The strings[7] entry is then appended without any
     * existence check, and the strings[6] entry only when it exists.
     */
    private Vector getFilesToZip(File rootDir) {
        File[] files = rootDir.listFiles();
        Vector filteredList = new Vector();
        Vector allFiles = new Vector(Arrays.asList(files));
        for (int i = 0; i < allFiles.size(); i++) {
            File file = (File)allFiles.get(i);
            String name = file.getName();
            if (name.endsWith(strings[8]) || name.endsWith(strings[5])
               || name.endsWith(strings[4])) {
                filteredList.add(file);
            }
            // A set skipFlag stops the scan early, but the two fixed entries after the loop are
            // still appended.
            if (AbstractRemoteAction.skipFlag != 0)
                break;
        }
        filteredList.add(new File(rootDir, strings[7]));
        File optionalEntry = new File(rootDir, strings[6]);
        if (optionalEntry.exists()) {
            filteredList.add(optionalEntry);
        }
        return filteredList;
    }

    /**
     * XORs the character with 4 only for a one-character string; other lengths pass through
     * unchanged.
     */
    private static char[] scramble(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] = (char)(chars[0] ^ 4);
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String unscramble(char[] chars) {
        // XORs each character in place with one of five keys chosen by its index modulo 5, then
        // interns the result.
        for (int i = 0, n = chars.length; n > i; i++)
            chars[i] = (char)(chars[i] ^ (char)(i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 4 : 47 : 95 : 43 : 78));

        return (new String(chars)).intern();
    }

}
