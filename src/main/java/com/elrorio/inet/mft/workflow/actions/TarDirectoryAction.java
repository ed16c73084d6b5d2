/*
 * Packs the entries of a configured directory into a tar archive written with a ustar codec, then
 * optionally removes the directory and records a result message. Workflow code configures it
 * through the setters listed by the property descriptors: a directory, an optional destination
 * file and a delete flag. execute calls getArchiveFile, archiveFiles and deleteSource in that
 * order. The archive path is therefore fixed before any writing, and the directory is removed only
 * after its contents have been written. All display strings are built once in the static
 * initializer through scramble and unscramble.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.serialization.DataCodec;
import com.elrorio.util.tar.Entry;
import com.elrorio.util.tar.EntryTools;
import com.elrorio.util.tar.TarOutputStream;
import com.elrorio.util.tar.ustar.UstarCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Iterator;

public class TarDirectoryAction
        extends AbstractAction {
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String directory;
    private String destination;
    private boolean deleteSource;
    /**
     * Message fragments and the archive suffix: execute wraps the path in indexes 1 and 0, and
     * getArchiveFile appends index 2.
     */
    private static final String[] strings;

    static {
        String[] stringArray = new String[3];
        DESCRIPTION = TarDirectoryAction.unscramble(TarDirectoryAction.scramble(""));
        stringArray[0] = TarDirectoryAction.unscramble(TarDirectoryAction.scramble(""));
        stringArray[1] = TarDirectoryAction.unscramble(TarDirectoryAction.scramble(""));
        stringArray[2] = TarDirectoryAction.unscramble(TarDirectoryAction.scramble(""));
        strings = stringArray;
        // Descriptor order follows the settings: directory (flagged true), then destination and
        // the delete flag (flagged false, with the flag defaulting to false), then the shared
        // LOG_ACTION_DESCRIPTOR.
        DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(TarDirectoryAction.unscramble(TarDirectoryAction.scramble("")), true, new DirectoryField()), new PropertyDescriptor(TarDirectoryAction.unscramble(TarDirectoryAction.scramble("")), false, new FileField()), new PropertyDescriptor(TarDirectoryAction.unscramble(TarDirectoryAction.scramble("")), false, new BooleanField(false)), LOG_ACTION_DESCRIPTOR};
    }

    /**
     * Returns the one static array, so every instance and caller sees the same descriptor objects.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public boolean getDeleteSource() {
        return this.deleteSource;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    public String getDirectory() {
        return this.directory;
    }

    /**
     * The value is checked with Assert.isValidString before it is stored. setDestination has no
     * check, and a destination that StringTools rejects makes getArchiveFile derive a path
     * instead.
     */
    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public String getDestination() {
        return this.destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    @Override
    protected void execute()
            throws Exception {
        File zedDirectory = new File(this.directory);
        File zedFile = this.getArchiveFile(zedDirectory);
        this.archiveFiles(zedDirectory, zedFile);
        this.deleteSource(zedDirectory);
        // The message is strings[1], then the directory's absolute path, then strings[0]. It is
        // set only when archiving and deletion both return normally.
        this.resultMessage = String.valueOf(new StringBuilder().append(strings[1]).append(zedDirectory.getAbsolutePath()).append(strings[0]));
    }

    private void archiveFiles(File directory, File destination)
            throws IOException {
        boolean SKIP01 = AbstractRemoteAction.skipFlag != 0;
        // The output file is opened before the try block, and the finally clause closes the tar
        // stream even when encoding an entry throws, so a failed run can leave a partial archive
        // at the destination.
        TarOutputStream zedTarStream = new TarOutputStream(new FileOutputStream(destination), true);
        // Entry names are encoded with the JVM default charset, so the same directory can yield
        // different archive bytes on hosts with different defaults.
        DataCodec zedEncoder = new UstarCodec(Charset.defaultCharset().name());
        try {
            Iterator iterator = EntryTools.entriesForFile(directory, "").iterator();
            while (iterator.hasNext()) {
                zedEncoder.write((Entry) iterator.next(), zedTarStream);
                if (SKIP01) {
                    break;
                }
            }
        }
        finally {
            IOTools.close(zedTarStream);
        }
    }

    private void deleteSource(File file) {
        if (!this.deleteSource) {
            return;
        }
        // Reached only after archiveFiles has closed its stream, so the contents are already
        // written when the directory is removed.
        FileTools.delete(file, true);
    }

    /**
     * Returns the destination file when StringTools accepts it. Otherwise it returns the directory
     * path with strings[2] appended, so a directory of /data/in yields /data/in followed by that
     * suffix.
     */
    public File getArchiveFile(File file) {
        return StringTools.isValidString(this.destination) ? new File(this.destination) : new File(String.valueOf(new StringBuilder().append(file).append(strings[2])));
    }

    /**
     * Changes the input only when it is exactly one character long, XORing that character; longer
     * or empty input comes back unchanged as a char array.
     */
    private static char[] scramble(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x42;
        }
        return chars;
    }

    // XOR each character with a repeating five-value key
    private static String unscramble(char[] chars) {
        // Works in place on the given array, and position 5 reuses the key of position 0.
        // Interning makes equal results share one String instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
