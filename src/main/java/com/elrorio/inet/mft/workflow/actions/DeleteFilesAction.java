/*
 * Deletes entries of a configured directory whose names match an optional case-insensitive
 * expression, optionally descending into subdirectories and removing those left empty, and reports
 * how many entries went. execute resets the count, builds the matcher and a FileCopier with an
 * optional age filter, then calls deleteFiles on the top directory. deleteFiles and
 * deleteDirectory call each other, sharing one Regex, one FileCopier and deletedFileCount, which
 * each counted removal increments.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileCopier;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;

import java.io.File;

/**
 * Represent a Delete Files Action.
 */
public class DeleteFilesAction extends AbstractAction {

    private static final String DESCRIPTION = scramble(unscramble(""));
    private static final PropertyDescriptor DESCRIPTORS[] = {
            new PropertyDescriptor(scramble(unscramble("")), true, new DirectoryField()),
            new PropertyDescriptor(scramble(unscramble("")), false),
            new PropertyDescriptor(scramble(unscramble("")), true, new BooleanField(false)),
            new PropertyDescriptor(scramble(unscramble("")), true, new IntegerField(0, 0, 65535, 1)),
            new PropertyDescriptor(scramble(unscramble("")), true, new BooleanField(false)),
            new PropertyDescriptor(scramble(unscramble("")), true, new BooleanField(false)),
            LOG_ACTION_DESCRIPTOR
    };

    private String directory;
    private String regularExpression;
    private boolean deleteEmptyDirectories;
    private boolean recursive;
    private int deleteFilesOlderThan = 0;
    /**
     * When set, empty directories lying directly under the configured directory are kept, while
     * deeper empty ones can still be removed.
     */
    private boolean isUserDirectory = false;

    /**
     * Holds the total for the current run only; execute sets it back to zero before the walk
     * starts.
     */
    private int deletedFileCount;

    private static final String resultFormat = scramble(unscramble(""));

    public void setDeleteEmptyDirectories(boolean deleteEmptyDirectories) {
        this.deleteEmptyDirectories = deleteEmptyDirectories;
    }

    public boolean getDeleteEmptyDirectories() {
        return deleteEmptyDirectories;
    }

    /**
     * Sets the age limit for deleted files.  Note, this
     * is ignored unless positive.
     */
    public void setDeleteFilesOlderThan(int deleteFilesOlderThan) {
        this.deleteFilesOlderThan = deleteFilesOlderThan;
    }

    public int getDeleteFilesOlderThan() {
        return this.deleteFilesOlderThan;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    /**
     * Sets is user directory flag.
     */
    public void setIsUserDirectory(boolean isUserDirectory) {
        this.isUserDirectory = isUserDirectory;
    }

    public boolean getIsUserDirectory() {
        return this.isUserDirectory;
    }
    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public boolean getRecursive() {
        return recursive;
    }

    public void setRegularExpression(String regularExpression) {
        this.regularExpression = regularExpression;
    }

    public String getRegularExpression() {
        return regularExpression;
    }

    public void execute()
            throws Exception {
        deletedFileCount = 0;
        File directoryToDelete = new File(directory);
        // A blank expression uses PositiveRegex, and deleteFile then skips matching and deletes
        // every entry it gets; otherwise matching ignores case, so .*\.LOG also selects app.log.
        Regex r = (isEmptyRegularExpression()) ? new PositiveRegex()
                : new Perl5RegexFactory().setCaseInsensetiveCompilation().create(regularExpression);

        FileCopier fileCopier = new FileCopier();
        // Only a positive age enables the filter; the default 0 means no age limit.
        if (this.deleteFilesOlderThan > 0) {
            fileCopier.setMaxAge(this.deleteFilesOlderThan);
            fileCopier.setAgeFilterEnabled(true);
        }
        // false marks entries listed directly in the configured directory, the level that
        // isUserDirectory guards.
        deleteFiles(directoryToDelete, false, r, fileCopier);
        resultMessage = String.format(resultFormat, deletedFileCount, directoryToDelete.getAbsolutePath());
    }

    /**
     * Recursion runs before the emptiness check so a subdirectory emptied by the walk is removed
     * in the same run. Example: recursive, deleteEmptyDirectories and isUserDirectory set, a/b
     * holding one matching file: the file goes, b is removed, count 2, but a stays because it lies
     * directly under the configured directory.
     */
    private void deleteDirectory(File dirToDelete, boolean skipFirstDirectory, Regex regex, FileCopier fileCopier) throws Exception {
        if (recursive) {
            deleteFiles(dirToDelete, true, regex, fileCopier);
        }
        if (deleteEmptyDirectories) {
            if (dirToDelete.listFiles().length == 0) {
                if (!isUserDirectory || skipFirstDirectory) {
                    if (dirToDelete.delete()) {
                        deletedFileCount++;
                    }
                }
            }
        }
    }

    /**
     * Returns whether the entry counts as deleted: false only when a non-blank expression fails to
     * match; the expression is tested against the bare name, never the path.
     */
    private boolean deleteFile(File fileToDelete, Regex regex, FileCopier fileCopier) throws Exception {
        if (!isEmptyRegularExpression()) {
            if (!regex.matches(fileToDelete.getName())) {
                return false;
            }
            
            fileCopier.delete(fileToDelete);
            if (AbstractRemoteAction.skipFlag == 0) {
                return true;
            }
        }

        fileCopier.delete(fileToDelete);
        return true;
    }

    private void deleteFiles(File dirToDelete, boolean afterFirstDirectory, Regex regex, FileCopier fileCopier) throws Exception {
        // skipFlag is read once per call; while it is zero the loop visits every listed entry,
        // sending directories through deleteDirectory instead of deleteFile.
        int skipFlag = AbstractRemoteAction.skipFlag;
        File files[] = dirToDelete.listFiles();
        int len = files.length;
        int i = 0;
        do {
            if (i >= len) {
                break;
            }
            File file = files[i];
            if (file.isDirectory()) {
                deleteDirectory(file, afterFirstDirectory, regex, fileCopier);
                if (skipFlag != 0 && deleteFile(file, regex, fileCopier)) {
                    deletedFileCount++;
                }
            } else if (deleteFile(file, regex, fileCopier)) {
                deletedFileCount++;
            }
            i++;
        } while (skipFlag == 0);
    }

    /**
     * Blank means empty after trim, so an expression of spaces alone behaves like none.
     */
    private boolean isEmptyRegularExpression() {
        return regularExpression.trim().length() == 0;
    }

    /**
     * Copies the literal and XORs a lone character with the value scramble uses where i % 5 is 4.
     */
    private static char[] unscramble(String text) {
        char chars[] = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x10;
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
            // Position i picks its key by i % 5, so index 9 reuses the key of index 4; the array
            // is overwritten and the interned String returned.
            chars[i] = (char) (current ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 0x10 :
                    0x3c : 0x5c : 0x54 : 0x56));
        }

        return new String(buffer).intern();
    }
}
