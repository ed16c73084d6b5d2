/*
 * Base for local file actions: lists the files in a source directory that match a regular
 * expression and hands them, with a destination directory, to a subclass's performAction. The
 * three string properties are set through validating setters and described to the workflow
 * framework by DESCRIPTORS, which also carries the shared log-action descriptor. execute is final,
 * so subclasses cannot change the listing step, only what is done with the matched files. When the
 * expression is not a valid string, the filter is built without a pattern.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.regex.CreationException;
import com.elrorio.util.regex.FileRegexFilter;
import com.elrorio.util.regex.Perl5RegexFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class AbstractRegexFileAction extends AbstractAction {

    /**
     * Three property descriptors plus LOG_ACTION_DESCRIPTOR. The first and third are given a
     * DirectoryField and the middle one is not, and all three pass true.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
        new PropertyDescriptor(
            unscramble(
                scramble("")
            )// 0
            , true, new DirectoryField()),
        new PropertyDescriptor(
            unscramble(
                scramble("")
            )// 1
            , true),
        new PropertyDescriptor(
            unscramble(
                scramble("")
            )// 2
            , true, new DirectoryField()),
        LOG_ACTION_DESCRIPTOR
    };
    private String directory;
    private String regularExpression;
    private String destinationDirectory;

    /**
     * Message parts for the exceptions in execute: indexes 1 and 2 surround the directory path,
     * and index 0 is the text for a failed listing.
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
    };

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public String getRegularExpression() {
        return regularExpression;
    }

    public void setRegularExpression(String regularExpression) {
        Assert.isValidString(regularExpression);
        this.regularExpression = regularExpression;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
    }

    /**
     * A directory field that names a plain file or a missing path fails with
     * FileNotFoundException, and new File throws NullPointerException if the field was never set.
     * listFiles returns null on an I/O error, which is reported as IOException. Only the immediate
     * children of the directory are listed. The destination File is built from the setting but is
     * not checked to exist.
     */
    @Override
    protected final void execute() throws Exception {
        File dir = new File(this.directory);
        if (!dir.isDirectory()) {
            throw new FileNotFoundException(encodedStrings[1] + dir.getAbsolutePath()  + encodedStrings[2]);
        } else {
            FileRegexFilter filter = createFilter(regularExpression);
            File[] files = dir.listFiles(filter);
            if (files != null ) {
                File dest = new File(destinationDirectory);
                performAction(files, dest);
            } else {
                throw new IOException(encodedStrings[0]);
            }
        }
    }

    /**
     * Receives only the files the filter accepted, which can be an empty array when nothing
     * matches. destinationDir is passed as configured and is neither created nor checked here.
     */
    protected abstract void performAction(File[] files, File destinationDir) throws Exception;

    /**
     * Joins absolute paths with the separator between entries but not after the last one; for
     * example, /a/x and /a/y with ";" give "/a/x;/a/y", and an empty array gives an empty string.
     * When skipFlag is nonzero the loop stops after the first file.
     */
    protected String getFilePathes(File[] files, String separator) {
        int toHexDigit = AbstractRemoteAction.skipFlag;
        StringBuilder sb = new StringBuilder();
        for (int i = 0, len = files.length; i < len; i++) {
            sb.append(files[i].getAbsolutePath());
            if (i < len - 1)
                sb.append(separator);
            if (toHexDigit != 0) {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * A valid expression is compiled by a new Perl5RegexFactory, and compile errors surface as
     * CreationException. Otherwise the filter comes from the no-argument constructor.
     */
    private FileRegexFilter createFilter(String expression) throws CreationException {
        if (StringTools.isValidString(expression)) {
            return new FileRegexFilter(new Perl5RegexFactory().create(expression));
        } else
            return new FileRegexFilter();
    }

    /**
     * Applies XOR 5 only when the input is exactly one character long.
     */
    private static char[] scramble(String stringToBeScrambled) {
        char[] charArray = stringToBeScrambled.toCharArray();
        if (charArray.length == 1) {
            charArray[0] = (char)(charArray[0] ^ 5);
        }
        return charArray;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String unscramble(char[] scrambledCharArray) {
        char[] charArray = scrambledCharArray;
        for (int i = 0; i < charArray.length; i++) {
            charArray[i] = (char)(charArray[i] ^ (char)((i % 5 == 0 ? 28 :
                                          (i % 5 == 1 ? 48 :
                                          (i % 5 == 2 ? 61 :
                                          (i % 5 == 3 ? 76 :
                                          5))))));
        }
        return new String(charArray).intern();
    }
}
