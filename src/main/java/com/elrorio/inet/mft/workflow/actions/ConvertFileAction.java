/*
 * Converts the line endings of one file into a destination, optionally using a named character
 * encoding and deleting the source afterwards. The properties are held in bean getters and setters
 * matching DESCRIPTORS. execute reads them, maps the source and destination EOL choices to
 * terminator strings through getLineTerminator, and hands both files to LineEndingConverter. The
 * static block builds every text constant with scramble and unscramble, and it must assign the
 * three EOL constants before DESCRIPTORS lists them in its choice fields.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.LineEndingConverter;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class ConvertFileAction extends AbstractAction {

    private static final String MSDOS;
    private static final String UNIX;
    private static final String MAC;
    private static final String DESCRIPTION;

    private static final PropertyDescriptor[] DESCRIPTORS;

    private String file;
    private String destination;
    private String encoding;
    private String sourceEol;
    private String destinationEol;
    private boolean deleteSource;

    // XOR mask applied to the encoded string constants, cycled by position
    private static final int[] MASK = {12, 40, 46, 70, 79};

    /**
     * Fragments read by execute and getLineTerminator: 0 and 1 surround the source path in the
     * result message, 2 is the text of the exception for an unknown EOL, and 3 is the terminator
     * returned for MSDOS.
     */
    private static final String[] strings;

    static {
        String[] values = new String[4];
        UNIX = unscramble(scramble(""));
        MSDOS = unscramble(scramble(""));
        DESCRIPTION = unscramble(scramble(""));
        MAC = unscramble(scramble(""));
        values[0] = unscramble(scramble(""));
        values[1] = unscramble(scramble(""));
        values[2] = unscramble(scramble(""));
        values[3] = unscramble(scramble(""));

        strings = values;

        // The two ChoiceFields offer the same three constants that getLineTerminator compares
        // against, and LOG_ACTION_DESCRIPTOR from AbstractAction is appended last.
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(unscramble(scramble("")), true, new FileField()),
                new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()),

                new PropertyDescriptor(unscramble(scramble("")), false),

                new PropertyDescriptor(unscramble(scramble("")), true, new ChoiceField(new String[]{
                    MSDOS,
                    UNIX,
                    MAC
                })),

                new PropertyDescriptor(unscramble(scramble("")), true, new ChoiceField(new String[]{
                    MSDOS,
                    UNIX,
                    MAC
                })),

                new PropertyDescriptor(unscramble(scramble("")), false, new BooleanField(false)),
                LOG_ACTION_DESCRIPTOR
        };
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public boolean getDeleteSource() {
        return deleteSource;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        Assert.isValidString(file);
        this.file = file;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        Assert.isValidString(destination);
        this.destination = destination;
    }

    public String getSourceEol() {
        return sourceEol;
    }

    public void setSourceEol(String sourceEol) {
        Assert.isValidString(sourceEol);
        this.sourceEol = sourceEol;
    }

    public String getDestinationEol() {
        return destinationEol;
    }

    public void setDestinationEol(String destinationEol) {
        Assert.isValidString(destinationEol);
        this.destinationEol = destinationEol;
    }

    public String getEncoding() {
        return encoding;
    }

    /**
     * This setter does no validation, and a null value is allowed: execute skips setName when
     * encoding is null, so the converter keeps its own setting.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    @Override
    protected void execute() throws Exception {
        File source = new File(file);
        File destination = new File(this.destination);
        LineEndingConverter converter = new LineEndingConverter();
        if (encoding != null) {
            converter.setName(encoding);
        }
        // Both terminators are resolved before convert runs, so an unknown EOL name throws
        // IllegalArgumentException before the destination is touched.
        converter.convert(source, getLineTerminator(sourceEol), destination, getLineTerminator(destinationEol));
        // The source is deleted only after convert returns, so if the conversion throws, the
        // source file stays in place.
        if (deleteSource) {
            source.delete();
        }
        resultMessage = strings[0] + source.getAbsolutePath() + strings[1];
    }

    /**
     * Lowercases the input and compares it with equals against MSDOS, MAC and UNIX, in that order,
     * returning strings[3], a carriage return or a line feed. Any other value throws
     * IllegalArgumentException, and a null eol throws NullPointerException at toLowerCase.
     */
    private String getLineTerminator(String eol) {
        eol = eol.toLowerCase();
        if (eol.equals(MSDOS)) {
            return strings[3];
        } else if (eol.equals(MAC)) {
            return "\r";
        } else if (eol.equals(UNIX)) {
            return "\n";
        }
        throw new IllegalArgumentException(strings[2]);
    }


    /**
     * XORs each character in place with MASK at its position modulo 5, so position 6 uses MASK[1]
     * = 40. It returns the interned string, so equal constants share one instance.
     */
    private static String unscramble(final char[] source) {
        for (int counter = 0, max = source.length; max > counter; ++counter) {
            source[counter] ^= (char) MASK[counter % MASK.length];
        }
        return (new String(source)).intern();
    }

    /**
     * Copies the text into a new char array. A one-character input is XORed with 79 before
     * unscramble applies MASK[0], and any other length passes through unchanged.
     */
    private static char[] scramble(String sourceString) {
        final char[] source = sourceString.toCharArray();
        if (source.length == 1) {
            source[0] ^= 79;
        }
        return source;
    }
}
