/*
 * A workflow action that adds its message text, followed by a line string read from a system
 * property, to the end of a configured file. execute opens the file as a RandomAccessFile in
 * accessMode, moves to its current length, writes both pieces and closes the file in a finally
 * block. Its string constants are built when the class loads, by scramble and then unscramble.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.MemoField;

import java.io.File;
import java.io.RandomAccessFile;

public class AppendFileAction extends AbstractAction {

    private static final String DESCRIPTION = unscramble(scramble(""));
    private static final PropertyDescriptor[] DESCRIPTORS =
            new PropertyDescriptor[] {
                    new PropertyDescriptor(unscramble(scramble("")), true,
                            new FileField()),
                    new PropertyDescriptor(unscramble(scramble("")), true,
                            new MemoField()),
                    LOG_ACTION_DESCRIPTOR
            };

    private String file;
    private String message;

    @Override
    protected void execute()
            throws Exception {
        // A null file path makes the File constructor throw NullPointerException before anything
        // is opened.
        RandomAccessFile r_a_f = new RandomAccessFile(new File(file), accessMode);
        try {
            long fileLength = r_a_f.length();
            // Seeking to the current length makes the writes land after the existing content;
            // without it they would start at offset 0 and overwrite the start of the file.
            r_a_f.seek(fileLength);
            // getBytes without an argument encodes with the platform default charset.
            r_a_f.write(message.getBytes());
            r_a_f.write(LINE.getBytes());
        } finally {
            // Closing in finally releases the file handle even if a write throws.
            r_a_f.close();
        }
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getFile() {
        return file;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    /**
     * Read once, when the class loads, so later changes to the property are not seen.
     */
    private static final String LINE = System.getProperty(unscramble(scramble("")));

    private static final String accessMode = unscramble(scramble(""));

    private static char[] scramble(final String escrow) {
        final char[] strbuf = escrow.toCharArray();
        // Same scheme as the email action, but a one-character string is XORed with 74 here.
        if (strbuf.length == 1) strbuf[0] ^= 74;
        return strbuf;
    }

    // XORs each character with a repeating five-value key
    private static String unscramble(char[] strbuf) {
        for (int i = 0, l = strbuf.length;  i < l;  i++) {
            // The key depends on the index modulo 5; for example, index 6 falls on case 1 and is
            // XORed with 0x69.
            switch((i)  % 5) {
                case 0    : strbuf[i] ^= 0x36;
                    break;
                case 1    : strbuf[i] ^= 0x69;
                    break;
                case 2    : strbuf[i] ^= 0x60;
                    break;
                case 3    : strbuf[i] ^= 0x55;
                    break;
                default   : strbuf[i] ^= 0x4A;
            }
        }
        return new String(strbuf).intern();
    }


}
