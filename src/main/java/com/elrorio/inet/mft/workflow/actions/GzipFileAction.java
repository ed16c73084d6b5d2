/*
 * Gzip-compresses one source file as a workflow action, then, if asked, deletes the source and
 * sets a result message built around the source's absolute path. The setters fill the fields
 * before execute runs; execute picks between Gzipper's two-argument compress, for a named
 * destination, and its one-argument compress. DESCRIPTION, the property labels and the message
 * parts are all built when the class loads, by passing strings through scramble and then
 * unscramble.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.compression.Gzipper;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class GzipFileAction extends AbstractAction {
    private static final String        DESCRIPTION   = unscramble(scramble(""));
    /**
     * These entries describe the editable properties: two FileField entries, a BooleanField built
     * with false, and the shared LOG_ACTION_DESCRIPTOR. Only the first is built with true.
     */
    private static final PropertyDescriptor[] DESCRIPTORS =
            new PropertyDescriptor[]{
                new PropertyDescriptor(unscramble(scramble("")), true, new FileField()),
                new PropertyDescriptor(unscramble(scramble("")),false,new FileField()),
                new PropertyDescriptor(unscramble(scramble("")),false,new BooleanField(false)),
                LOG_ACTION_DESCRIPTOR
    };

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    private String  file;
    private String  destinationFile;
    private boolean deleteSource = false;

    public boolean getDeleteSource() {
        return deleteSource;
    }

    public void setDeleteSource(boolean flag) {
        deleteSource = flag;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        // Only the source path is checked here; destinationFile may stay null or blank, because
        // execute treats those values as "no destination given".
        Assert.isValidString(file);

        this.file = file;
    }

    public String getDestinationFile() {
        return destinationFile;
    }

    public void setDestinationFile(String destinationFile) {
        this.destinationFile = destinationFile;
    }

    @Override
    protected void execute() throws Exception {
        File source = new File(file);
        Gzipper gzipper =
            new Gzipper();
        // A whitespace-only destination such as "  " trims to length 0, so it takes the
        // one-argument compress branch just as null does.
        if(destinationFile !=null && destinationFile.trim().length() > 0){
           gzipper.compress(source,new File(destinationFile));
        }else{
           gzipper.compress(source);
        }
        // The source is deleted only after compress returns without throwing. The boolean result
        // of delete is ignored, so a failed delete does not fail the action.
        if(deleteSource){
            source.delete();
        }

        // The message names the source path even when an explicit destination was used.
        resultMessage = strings[0] + source.getAbsolutePath() + strings[1];
    }
    private final static String[] strings = {unscramble(scramble("")), unscramble(scramble(""))};
    /**
     * The input is copied into a new char array. Only a one-character input is XORed with 36;
     * inputs of any other length come back unchanged.
     */
    private static char[] scramble(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1){
			ac[0] ^= 36;
		}
        return ac;
    }
    /**
     * Each char is XORed in place with a key picked by its position modulo 5; for example,
     * positions 2, 7 and 12 all use 's'. The rebuilt string is interned.
     */
    private static String unscramble(char ac[]) {
        int i = ac.length;
		for (int j = 0; j < i; j++) {
            char ac1[] = ac;
            int k = j;
            char c = ac1[k];
            char c1;
            switch (j % 5) {
            case 0:
                c1 = 'h';
                break;

            case 1:
                c1 = 'F';
                break;

            case 2:
                c1 = 's';
                break;

            case 3:
                c1 = '^';
                break;

            default:
                c1 = '$';
                break;
            }
            ac1[k] = (char)(c ^ c1);
        }

		String s = new String(ac);
        return s.intern();
    }
}
